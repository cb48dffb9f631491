package app.charset;

/**
 * A charset that a probe recognised in the input, with the probe's confidence from 0 to 100.
 */
public class CharsetMatch {
  private final String name;
  private final int confidence;

  CharsetMatch(DetectionInput input, CharsetProbe probe, int confidence) {
    this.name = probe.getCharsetName();
    this.confidence = confidence;
  }

  public String getName() {
    return name;
  }

  public int getConfidence() {
    return confidence;
  }
}
