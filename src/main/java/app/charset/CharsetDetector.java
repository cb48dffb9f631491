/*
 * Guesses whether a byte buffer holds UTF-32 or UTF-16 text, big- or little-endian, and grades the
 * guess from 0 to 100. Each nested probe's detect reads the DetectionInput bytes and returns a
 * CharsetMatch with its confidence, or null when the confidence comes out 0. The two UTF-32 probes
 * share one counting routine and differ only in the byte order of readCodeUnit. The two UTF-16
 * probes each join byte pairs in their own order and pass each value through adjustScore. On this
 * shared scale, 100 means a BOM-backed match and 0 means no match.
 */
package app.charset;

/**
 * Charset probes for the UTF-16 and UTF-32 encodings.
 */
abstract class CharsetDetector extends CharsetProbe {
  /**
   * The UTF-16 probes score at most this many leading bytes, which is at most 15 byte pairs.
   */
  private static final int THRESHOLD = 30;
  // Starting score for UTF-16 detection, before any character has been examined.
  private static final int PERCENTAGE = 10;
  private static final int MINIMUM_CONFIDENCE = 0;
  private static final int MINIMUM_WITH_BOM_CONFIDENCE = 100;
  private static final int MINIMUM_PROBABLE_CONFIDENCE = 25;
  // byte order mark
  private static final int BOM = 0xFEFF;
  private static final int UNICODE_LIMIT = 0x10FFFF;
  private static final int SURROGATE_LOW = 0xD800;
  private static final int SURROGATE_HIGH = 0xDFFF;

  /**
   * Joins two bytes into a 16-bit value with b1 as the high byte; masking with 0xff stops sign
   * extension, so 0xFE, 0xFF gives 0xFEFF instead of a negative int.
   */
  static int combineBytes(byte b1, byte b2) {
    return (((b1 & 0xff) << 8) | (b2 & 0xff));
  }

  /**
   * Adjusts a UTF-16 score by one code unit: NUL subtracts 10, a newline or a value from 32 to 255
   * adds 10, and anything else leaves the score unchanged; the result is clamped to 0..100. From
   * the starting 10, nine such characters reach 100.
   */
  static int adjustScore(int code, int score) {
    if (code == 0) {
      score -= 10;
    } else if (code >= 32 && code <= 255 || code == 10) {
      score += 10;
    }
    if (score < 0) {
      score = 0;
    } else if (score > 100) {
      score = 100;
    }

    return score;
  }

  abstract static class Utf32Probe extends CharsetDetector {
    @Override
    CharsetMatch detect(DetectionInput det) {
      byte[] bytes = det.bytes;
      // Rounds down to whole 4-byte units, so 7 bytes become 4 and any trailing bytes are ignored.
      int length = (det.length / 4) * 4;
      // there can't even be a BOM in a sequence of 3 bytes
      if (length == 0) {
        return null;
      }

      boolean hasBOM = false;
      int numValid = 0;
      int numInvalid = 0;

      int confidence;

      if (readCodeUnit(bytes, 0) == BOM) {
        hasBOM = true;
      }

      for (int i = 0; i < length; i += 4) {
        int ch = readCodeUnit(bytes, i);
        // ch is negative when its top byte is 0x80 or above; such values, values from 0x10FFFF up,
        // and surrogates all count as invalid.
        if (ch < 0 || ch >= UNICODE_LIMIT || (ch >= SURROGATE_LOW && ch <= SURROGATE_HIGH)) {
          numInvalid++;
        } else {
          numValid++;
        }
      }

      // The BOM itself counts as valid. Examples: a BOM plus one character gives 100; two valid
      // units without a BOM give 80; 22 valid and 2 invalid give 22 > 20, so 25.
      if (hasBOM && numInvalid == 0) {
        confidence = MINIMUM_WITH_BOM_CONFIDENCE;
      } else if (hasBOM && numValid > numInvalid * 10) {
        confidence = 80;
      } else if (numValid > 3 && numInvalid == 0) {
        confidence = MINIMUM_WITH_BOM_CONFIDENCE;
      } else if (numValid > 0 && numInvalid == 0) {
        confidence = 80;
      } else if (numValid > numInvalid * 10) {
        confidence = MINIMUM_PROBABLE_CONFIDENCE;
      } else {
        confidence = MINIMUM_CONFIDENCE;
      }
      if (confidence == MINIMUM_CONFIDENCE) {
        return null;
      }
      return new CharsetMatch(det, this, confidence);
    }

    abstract int readCodeUnit(byte[] bytes, int i);
  }

  static class Utf32BeProbe extends Utf32Probe {
    @Override
    int readCodeUnit(byte[] bytes, int i) {
      return (bytes[i + 0] & 0xFF) << 24 |
          (bytes[i + 1] & 0xFF) << 16 |
          (bytes[i + 2] & 0xFF) << 8 |
          (bytes[i + 3] & 0xFF);
    }

    @Override
    String getCharsetName() {
      return "UTF-32BE";
    }
  }

  static class Utf32LeProbe extends Utf32Probe {
    @Override
    int readCodeUnit(byte[] bytes, int i) {
      return (bytes[i + 3] & 0xFF) << 24 |
          (bytes[i + 2] & 0xFF) << 16 |
          (bytes[i + 1] & 0xFF) << 8 |
          (bytes[i + 0] & 0xFF);
    }

    @Override
    String getCharsetName() {
      return "UTF-32LE";
    }
  }

  static class Utf16BeProbe extends CharsetDetector {

    @Override
    CharsetMatch detect(DetectionInput textInput) {
      byte[] input = textInput.bytes;
      int confidence = MINIMUM_CONFIDENCE;
      int score = 0;
      int threshold = Math.min(input.length, THRESHOLD);
      score = PERCENTAGE;

      // The loop stops before threshold - 1 so that input[i + 1] stays in range; an odd trailing
      // byte is never read.
      for (int i = 0; i < threshold - 1; i += 2) {
        byte b1, b2;
        b1 = input[i];
        b2 = input[i + 1];
        int ch = combineBytes(b1, b2);

        if (i == 0 && ch == BOM) {
          // A leading BOM settles the match.
          score = MINIMUM_WITH_BOM_CONFIDENCE;
          break;
        }

        score = adjustScore(ch, score);
        // Reaching 0 or 100 ends the scan, and that score becomes the result.
        if (score == MINIMUM_CONFIDENCE) {
          break;
        }
        if (score == MINIMUM_WITH_BOM_CONFIDENCE) {
          break;
        }
      }

      // With fewer than 4 bytes, only a BOM can give a match; for example, 0x00 0x41 scores 20 and
      // is still dropped.
      if (threshold < 4 && score < MINIMUM_WITH_BOM_CONFIDENCE) {
        score = MINIMUM_CONFIDENCE;
      }

      confidence = score;
      if (confidence > MINIMUM_CONFIDENCE) {
        return new CharsetMatch(textInput, this, confidence);
      }

      return null;
    }

    @Override
    String getCharsetName() {
      return "UTF-16BE";
    }

  }


  static class Utf16LeProbe  extends CharsetDetector {
    @Override
    CharsetMatch detect(DetectionInput textInput) {
      byte[] input = textInput.bytes;

      int confidence = MINIMUM_CONFIDENCE;
      int score = 0;
      int threshold = Math.min(input.length, THRESHOLD);
      score = PERCENTAGE;

      for (int i = 0; i < threshold - 1; i += 2) {
        byte b1, b2;
        // The bytes are swapped so that combineBytes treats the second byte as high: 0x41 0x00
        // gives 0x0041.
        b1 = input[i + 1];
        b2 = input[i];
        int ch = combineBytes(b1, b2);

        if (i == 0 && ch == BOM) {
          // A leading BOM settles the match.
          score = MINIMUM_WITH_BOM_CONFIDENCE;
          break;
        }

        score = adjustScore(ch, score);
        if (score == MINIMUM_CONFIDENCE) {
          break;
        }
        if (score == MINIMUM_WITH_BOM_CONFIDENCE) {
          break;
        }
      }

      if (threshold < 4 && score < MINIMUM_WITH_BOM_CONFIDENCE) {
        score = MINIMUM_CONFIDENCE;
      }

      confidence = score;
      if (confidence > MINIMUM_CONFIDENCE) {
        return new CharsetMatch(textInput, this, confidence);
      }

      return null;
    }

    @Override
    String getCharsetName() {
      return "UTF-16LE";
    }
  }
}
