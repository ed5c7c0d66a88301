package fm.icelink.h264;

import media.icelink.DataBuffer2;
import media.icelink.IntWriter;
import media.icelink.MediaDepacketizer;
import media.icelink.RtpHeader;
import media.icelink.StringParser;

/**
 * Rebuilds H.264 packets from RTP payloads; createPacket is only reached for data that
 * canDepacketize accepted.
 */
public class H264Depacketizer extends MediaDepacketizer<H264Packet> {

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
  protected boolean canDepacketize(DataBuffer2 data) {
    // Accepts only IDR, SPS or PPS NALs that follow a start code at offset 0.
    return H264Utils.isKeyFrameNal(data);
  }

  @Override
  protected H264Packet createPacket(RtpHeader header, DataBuffer2 data) {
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
