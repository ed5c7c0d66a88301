/*
 * Packetization-mode numbers: non-interleaved is 1 and the default; single NAL unit is 0.
 */
package fm.icelink.h264;

public class PacketizationMode {
  public static int getDefaultMode() {
    return PacketizationMode.getNonInterleavedMode();
  }

  public static int getNonInterleavedMode() {
    return 1;
  }

  public static int getSingleNalMode() {
    return 0;
  }
}
