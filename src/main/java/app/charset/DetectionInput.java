package app.charset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The bytes to examine, and the run of every charset probe over them.
 */
public class DetectionInput {

  /**
   * The UTF-32 probes come first: a UTF-32LE byte order mark also reads as a UTF-16LE one, and on
   * equal confidence the earlier probe stays in front.
   */
  private static final CharsetProbe[] PROBES = {
      new CharsetDetector.Utf32BeProbe(),
      new CharsetDetector.Utf32LeProbe(),
      new CharsetDetector.Utf16BeProbe(),
      new CharsetDetector.Utf16LeProbe()
  };

  byte[] bytes;
  int length;

  public void setInput(byte[] input) {
    bytes = input;
    length = input.length;
  }

  /**
   * Runs every probe and returns the matches found, highest confidence first; an input that no
   * probe recognises gives an empty array.
   */
  public CharsetMatch[] detectAll() {
    List<CharsetMatch> matches = new ArrayList<>();
    for (CharsetProbe probe : PROBES) {
      CharsetMatch match = probe.detect(this);
      if (match != null) {
        matches.add(match);
      }
    }
    // The sort is stable, so equal confidences keep the probe order.
    Collections.sort(matches, new Comparator<CharsetMatch>() {
      @Override
      public int compare(CharsetMatch m1, CharsetMatch m2) {
        return m2.getConfidence() - m1.getConfidence();
      }
    });
    return matches.toArray(new CharsetMatch[0]);
  }
}
