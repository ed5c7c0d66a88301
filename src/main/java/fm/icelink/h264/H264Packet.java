/*
 * Turns one H.264 RTP payload into a buffer state of Annex B bytes. The payload is parsed into NAL
 * units, and the ready and closed flags come from the fragment position. One pass then sums the
 * output size and a second pass copies the bytes, so both passes must apply the same rule to each
 * unit.
 */
package fm.icelink.h264;

import media.icelink.BufferState;
import media.icelink.ContextProvider;
import media.icelink.DataBuffer2;
import media.icelink.IntWriter;
import media.icelink.RtpHeader;

public class H264Packet extends BufferState {

  public H264Packet(RtpHeader header, DataBuffer2 data) {
    H264RtpPacket p = H264RtpPacket.parse(data);

    if (p == null) {
      throw new RuntimeException(new Exception("Could not parse H.264 packet."));
    }

    // Type 28 is a fragmentation unit (FU-A).
    if (p.getNalType() == 28) {
      // A start fragment sets ready, an end fragment sets closed, and a middle fragment leaves
      // both false.
      super.setReady(p.isStart());
      super.setClosed(p.isEnd());
    }
    else {
      super.setReady(true);
      super.setClosed(true);
    }

    NalUnit[] nals = p.getNalUnits();
    int r = 0;
    {
      int i0 = 0;
      int tv1 = nals.length;

      while (i0 < tv1) {
        NalUnit nal = (NalUnit)nals[i0];
        i0++;

        // Ready units gain the four-byte start code; other units lose their first byte, so a
        // 10-byte unit gives 14 or 9 bytes.
        if (super.isReady()) {
          r += NalUnit.getStartCode().getLength();
          r += nal.getData().getLength();
        }
        else {
          r += nal.getData().getLength() - 1;
        }
      }
    }

    super.setBuffer(ContextProvider.getInstance().take(r));

    int i = 0;
    NalUnit[] nals1 = p.getNalUnits();
    {
      int i2 = 0;
      int tv3 = nals1.length;

      while (i2 < tv3) {
        NalUnit nal1 = (NalUnit)nals1[i2];
        i2++;

        if (super.isReady()) {
          IntWriter intW = new IntWriter(i);
          super.getBuffer().copyChecked(NalUnit.getStartCode(), i, intW);
          int tv4 = intW.getValue();

          IntWriter intW2 = new IntWriter(tv4);
          super.getBuffer().copyChecked(nal1.getData(), tv4, intW2);
          i = intW2.getValue();
        }
        else {
          IntWriter intW3 = new IntWriter(i);
          super.getBuffer().copyChecked(nal1.getData().slice(1), i, intW3);
          i = intW3.getValue();
        }
      }
    }
  }

  @Override
  public void reset() {
    super.getBuffer().asBuffer();
  }
}
