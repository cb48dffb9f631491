package app.charset;

/**
 * This is an abstract class that must be implemented by all the character set detectors.
 */
abstract class CharsetProbe {
  /**
   * The probes shown return null when the input does not match.
   */
  abstract CharsetMatch detect(DetectionInput det);
  abstract String getCharsetName();

  /**
   * No hint by default; subclasses may override this.
   */
  public String getLanguageHint() {
    return null;
  }
}
