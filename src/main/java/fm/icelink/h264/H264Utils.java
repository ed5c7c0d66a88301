/*
 * Scans Annex B byte streams for start codes and tests the type of the NAL unit that follows one.
 * getStartCodeLength is the base check: isNalTypeAt reads the header byte after a start code, and
 * nextNalOffset walks to the next start code. stripStartCode combines both to drop a leading
 * access unit delimiter.
 */
package fm.icelink.h264;

import media.icelink.DataBuffer2;

public class H264Utils {

  static {
    int[] tv0 = new int[]{
      PacketizationMode.getNonInterleavedMode(), 
      PacketizationMode.getSingleNalMode()
    };
    initSingleNalTypes(tv0);

    int[] tv1 = new int[]{
      H264Profile.getBaselineProfile()
    };
    initAggregateTypes(tv1);
  }

  private static void initSingleNalTypes(int [] aPayloadTypes) {
  }

  private static void initAggregateTypes(int [] aPayloadTypes) {
  }

  /**
   * Returns the distance from a start code at startOffset to the next start code, or to the end of
   * data, or -1 if no code sits at startOffset; for 00 00 00 01 09 F0 00 00 00 01 67 from 0 it
   * returns 6.
   */
  public static int nextNalOffset(DataBuffer2 data, int startOffset) {
    {
      int length = H264Utils.getStartCodeLength(data, startOffset);
      if (length <= 0) {
        return -1;
      }
      int nextOffset = startOffset + length;
      while (nextOffset < data.getLength()) {
        int pNextStartCodeLength = H264Utils.getStartCodeLength(data, nextOffset);
        if (pNextStartCodeLength > 0) {
          return (nextOffset - startOffset);
        }
        nextOffset++;
      }

      return data.getLength() - startOffset;
    }

  }

  /**
   * A match needs at least one byte after the code, so isNalTypeAt can read the header; a
   * three-byte code in the last three bytes is not found.
   */
  public static int getStartCodeLength(DataBuffer2 data, int startOffset) {
    if (data == null) {
      return -1;
    }
    else if (data.getLength() < (startOffset + 4)) {
      return -1;
    }
    else if (data.readUnsignedByte(startOffset) != 0) {
      return -1;
    }
    else if (data.readUnsignedByte(startOffset + 1) != 0) {
      return -1;
    }
    else if (data.readUnsignedByte(startOffset + 2) == 1) {
      return 3;
    }
    else if (data.getLength() < (startOffset + 5)) {
      return -1;
    }
    else if (data.readUnsignedByte(startOffset + 2) != 0) {
      return -1;
    }
    else if (data.readUnsignedByte(startOffset + 3) == 1) {
      return 4;
    }
    else {
      return -1;
    }
  }

  public static boolean isAccessUnitDelimiter(DataBuffer2 data) {
    return H264Utils.isAccessUnitDelimiterAt(data, 0);
  }

  public static boolean isAccessUnitDelimiterAt(DataBuffer2 data, int startOffset) {
    return H264Utils.isNalTypeAt(9, data, startOffset);
  }

  public static boolean isIdrSlice(DataBuffer2 data) {
    return H264Utils.isIdrSliceAt(data, 0);
  }

  public static boolean isIdrSliceAt(DataBuffer2 data, int startOffset) {
    return H264Utils.isNalTypeAt(5, data, startOffset);
  }

  /**
   * Checks only a NAL starting at offset 0, so a key NAL placed after other NALs is missed.
   */
  public static boolean isKeyFrameNal(DataBuffer2 data) {
    return H264Utils.isIdrSlice(data) || 
      H264Utils.isPpsNal(data) || 
      H264Utils.isSpsNal(data);
  }

  public static boolean isNalTypeAt(int nalType, DataBuffer2 data, int startOffset) {
    {
      int length = H264Utils.getStartCodeLength(data, startOffset);
      if (length <= 0) {
        return false;
      }
      else {
        int pData = data.readUnsignedByte(startOffset + length);
        // The low five bits of the header byte hold the type: 9 delimiter, 5 IDR slice, 7 SPS, 8
        // PPS.
        return (pData & NalUnit.getNalTypeMask()) == nalType;
      }
    }

  }

  public static boolean isPpsNal(DataBuffer2 data) {
    return H264Utils.isPpsNalAt(data, 0);
  }

  public static boolean isPpsNalAt(DataBuffer2 data, int startOffset) {
    return H264Utils.isNalTypeAt(8, data, startOffset);
  }

  public static boolean isSpsNal(DataBuffer2 data) {
    return H264Utils.isSpsNalAt(data, 0);
  }

  public static boolean isSpsNalAt(DataBuffer2 data, int startOffset) {
    return H264Utils.isNalTypeAt(7, data, startOffset);
  }

  /**
   * Only a leading delimiter is removed, together with its start code; the next NAL's start code
   * stays, and any other data is returned as is.
   */
  public static DataBuffer2 stripStartCode(DataBuffer2 data) {
    return H264Utils.isAccessUnitDelimiter(data) ? data.slice(H264Utils.nextNalOffset(data, 0)) : data;
  }
}
