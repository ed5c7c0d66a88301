package fm.icelink.h264;

import media.icelink.DataBuffer2;
import media.icelink.IntWriter;
import media.icelink.Depacketizer;
import media.icelink.RtpHeader;
import media.icelink.StringParser;

/**
 * Rebuilds H.264 access units from RTP payloads; isKeyFrame tells those that begin with an IDR,
 * SPS or PPS NAL.
 */
public class H264Depacketizer extends Depacketizer<H264Packet> {

  public H264Depacketizer() {
    super(new H264Format(ProfileLevelId.createDefault(), PacketizationMode.getDefaultMode()));

    initPacketizationMode();
  }

  /**
   * If the format's packetization-mode parameter is not an integer, single-NAL mode (0) is used;
   * otherwise the parsed value is used.
   */
  private void initPacketizationMode() {
    IntWriter intW = new IntWriter(0);
    boolean tryParseInt = StringParser.tryParseInt(super.getFormat().getPacketizationModeParameter(), intW);
    int packMode = intW.getValue();
    setPacketizationMode(!tryParseInt ? PacketizationMode.getSingleNalMode() : packMode);
  }

  @Override
  protected boolean isKeyFrame(DataBuffer2 data) {
    // Only IDR, SPS or PPS NALs that follow a start code at offset 0 count.
    return H264Utils.isKeyFrameNal(data);
  }

  @Override
  protected H264Packet createFrame(RtpHeader header, DataBuffer2 data) {
    return new H264Packet(header, H264Utils.stripStartCode(data));
  }

  @Override
  protected void onDestroy() {
    // Nothing to destroy.
  }

  @Override
  public String getDescription() {
    return "H.264 Depacketizer";
  }

  private void setPacketizationMode(int value) {
  }
}
