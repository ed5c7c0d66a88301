/*
 * Splits an encoded H.264 access unit into RTP payloads. processFrame drops a leading access unit
 * delimiter, and packetize asks H264RtpPacket to split the rest using the packetization mode fixed
 * at construction. The payloads then leave as one PacketizedVideoFrame through raiseFrame.
 */
package fm.icelink.h264;

import media.icelink.ArrayLengths;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.IntWriter;
import media.icelink.PacketizedVideoFrame;
import media.icelink.ProtectedChannel;
import media.icelink.RtpHeader;
import media.icelink.StringParser;
import media.icelink.VideoFrame;

public class H264Packetizer extends ProtectedChannel {

  public H264Packetizer() {
    super(new H264Format(ProfileLevelId.createDefault(), PacketizationMode.getDefaultMode()));
    initPacketizationMode();
  }

  /**
   * Reads the mode from the format's packetization-mode parameter; if it does not parse as an
   * integer, single NAL mode (0) is used.
   */
  private void initPacketizationMode() {
    IntWriter intW = new IntWriter(0);
    boolean tryParseInt = StringParser.tryParseInt(super.getFormat().getPacketizationModeParameter(), intW);
    int packMode = intW.getValue();
    setPacketizationMode(!tryParseInt ? PacketizationMode.getSingleNalMode() : packMode);
  }

  private VideoFrame packetize(DataBuffer2 data, int width, int height) {
    H264RtpPacket[] fragments = H264RtpPacket.packetize(data, this.getPacketizationMode());
    // A null split yields no frame, and processFrame then raises nothing.
    if (fragments == null) {
      return null;
    }

    // Payloads and headers are parallel arrays: entry i of each belongs to fragment i.
    DataBuffer2[] buffers = new DataBuffer2[ArrayLengths.objectArrayLength(fragments)];
    RtpHeader[] headers = new RtpHeader[ArrayLengths.objectArrayLength(fragments)];
    for (int i = 0; i < ArrayLengths.objectArrayLength(fragments); i++) {
      buffers[i] = fragments[i].getPayload();

      RtpHeader header = new RtpHeader();
      // Only the last payload has the marker set; with three payloads, headers 0 and 1 are false
      // and header 2 is true.
      header.setMarker(i == (ArrayLengths.objectArrayLength(fragments) - 1));
      headers[i] = header;
    }
    return new PacketizedVideoFrame(width, height, buffers, super.getOutputFormat(), headers);
  }

  private int packetizationMode;

  private void setPacketizationMode(int value) {
    this.packetizationMode = value;
  }

  public int getPacketizationMode() {
    return packetizationMode;
  }

  @Override
  protected void processFrame(EventArgs args, VideoFrame frame) {
    VideoFrame packetized = packetize(H264Utils.stripStartCode(frame.getFirstBuffer()), frame.getWidth(), frame.getHeight());
    if (packetized != null) {
      args.setFrame(packetized);
      raiseFrame(args);
    }
  }

  @Override
  protected void onDestroy() {
    // Nothing to destroy.
  }

  @Override
  public String getDescription() {
    return "H.264 Packetizer";
  }
}
