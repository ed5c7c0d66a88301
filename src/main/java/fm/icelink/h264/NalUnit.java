package fm.icelink.h264;

import media.icelink.BitSerializer;
import media.icelink.DataBuffer2;
import media.icelink.IntWriter;

/**
 * Represents a NAL unit.
 /**/
public class NalUnit {
  /**
   * Parses a NAL unit from a data buffer.
   * @param nals The NALS buffer.
   * @param nalsOffset The offset within the NALS buffer.
   * @param nalsOffsetOut Receives the length of the start code that follows the NAL unit.
   /**/
  public static NalUnit parse(DataBuffer2 nals, int nalsOffset, IntWriter nalsOffsetOut) {
    // Skips empty units, units with the forbidden bit set, and units of type 0. Returns null if
    // the offset is outside the buffer or the scan stops advancing.
    while (true) {
      if (nalsOffset < 0 || nalsOffset > nals.getLength()) {
        nalsOffsetOut.setValue(0);
        return null;
      }

      int startCodeOffset = NalUnit.findStartCode(nals, nalsOffset);
      nalsOffsetOut.setValue(0);
      int nextOffset;
      if (startCodeOffset < 0) {
        nextOffset = nals.getLength();
      }
      else {
        // A zero byte before the 00 00 01 makes it a 4-byte code, but only if that byte lies
        // inside this unit. Example: bytes 16..19 = 00 00 00 01 give startCodeOffset 20 and
        // nextOffset 16.
        if (startCodeOffset - 4 >= nalsOffset && nals.getBuffer()[startCodeOffset - 4] == 0) {
          // 4-byte start code.
          nalsOffsetOut.setValue(4);
        }
        else {
          // 3-byte start code.
          nalsOffsetOut.setValue(3);
        }
        nextOffset = (startCodeOffset - nalsOffsetOut.getValue());
      }

      NalUnit toReturn = new NalUnit(nals.slice(nalsOffset, nextOffset - nalsOffset));
      if (nextOffset > nalsOffset && !toReturn.hasForbiddenBit() && toReturn.getNalType() != 0) {
        return toReturn;
      }

      // Jumps past the start code; the non-advancing check prevents an endless loop.
      int followingOffset = nextOffset + nalsOffsetOut.getValue();
      if (followingOffset <= nalsOffset) {
        nalsOffsetOut.setValue(0);
        return null;
      }
      nalsOffset = followingOffset;
    }
  }

  /**
   * Gets the NAL unit start code.
   /**/
  public static DataBuffer2 getStartCode() {
    return NalUnit.startCode;
  }
  private DataBuffer2 data;
  private static DataBuffer2 startCode;

  static {
    // Shared start code 00 00 00 01, prepended when NALs are written back out.
    byte[] startCodeBuffer = new byte[4];
    startCodeBuffer[3] = 0x01;
    NalUnit.startCode = DataBuffer2.wrap(startCodeBuffer);
  }

  public NalUnit() {
  }

  /**
   * Returns the offset just past the next start code, or -1 if none is found.
   /**/
  public static int findStartCode(DataBuffer2 input, int offset) {
    int tailLen = 3;
    int limit = input.getLength() - tailLen;
    int i = offset;
    boolean end = i >= limit;
    //read the medium (3 bytes)
    boolean begin = !end && (input.readMedium(i) == 1);
    while (!end && !begin) {
      ++i;
      end = i >= limit;
      begin = !end && (input.readMedium(i) == 1);
    }

    if (end) {
      return -1;
    }
    else {
      return i + 3;
    }
  }

  private void setData(DataBuffer2 value) {
    this.data = value;
  }

  /**
   * Gets the original NAL unit data buffer.
   /**/
  public DataBuffer2 getData() {
    return this.data;
  }

  /**
   * Gets if the forbidden bit is set.
   /**/
  public boolean hasForbiddenBit() {
    // Bit 7 of the header byte, which must be zero in a valid NAL.
    return (this.getData().readUnsignedByte(0) & NalUnit.getForbiddenBitMask()) != 0;
  }

  /**
   * Gets the forbidden bit mask.
   /**/
  public static int getForbiddenBitMask() {
    return 128;
  }

  /**
   * Gets the NAL reference indicator.
   /**/
  public int getNalRefIdc() {
    // Bits 5 and 6 are left unshifted, so the result is 0, 32, 64 or 96.
    return this.getData().readUnsignedByte(0) & NalUnit.getNalRefIdcMask();
  }

  /**
   * Gets the NAL ref idc mask.
   /**/
  public static int getNalRefIdcMask() {
    return 96;
  }

  /**
   * Gets the payload data buffer.
   /**/
  public DataBuffer2 getPayload() {
    return this.getData().slice(1);
  }

  /**
   * Gets the data length serialized into a buffer.
   /**/
  public DataBuffer2 getRbsp() {
    return DataBuffer2.wrap(BitSerializer.writeUInt16(this.getData().getLength(), false));
  }

  /**
   * Gets the NAL type.
   /**/
  public int getNalType() {
    // Types not listed in NalType come back as 0, which parse treats as invalid.
    return NalType.parseType(this.getData().readUnsignedByte(0));
  }

  /**
   * Gets the NAL type mask.
   /**/
  public static int getNalTypeMask() {
    return 31;
  }

  public NalUnit(DataBuffer2 data) {
    this.setData(data);
  }
}
