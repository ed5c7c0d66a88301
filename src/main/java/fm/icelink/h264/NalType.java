package fm.icelink.h264;

/**
 * Maps the low five header bits to a type. Unlisted values, including 2 to 4 and 9, return 0.
 */
class NalType {
  public static int parseType(int b) {
    int type = b & 0x1F;
    if (type == 1) {
      // Coded slice, non-IDR.
      return 1;
    }
    else if (type == 5) {
      // Coded slice, IDR.
      return 5;
    }
    else if (type == 6) {
      // Supplemental enhancement information.
      return 6;
    }
    else if (type == 7) {
      // Sequence parameter set.
      return 7;
    }
    else if (type == 8) {
      // Picture parameter set.
      return 8;
    }
    else if (24 == type) {
      // STAP-A.
      return 24;
    }
    else if (25 == type) {
      // STAP-B.
      return 25;
    }
    else if (26 == type) {
      // MTAP16.
      return 26;
    }
    else if (27 == type) {
      // MTAP24.
      return 27;
    }
    else if (28 == type) {
      // FU-A.
      return 28;
    }
    else if (29 == type) {
      // FU-B is reported as FU-A.
      return 28;
    }
    else {
      return 0;
    }
  }

  /**
   * This range check is separate from parseType; it accepts only 0 through 22.
   */
  public static boolean isValidType(int value) {
    return (value >= 0) && (value < 23);
  }
}
