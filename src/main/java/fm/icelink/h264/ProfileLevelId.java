/*
 * Holds a profile_idc, a constraint byte and a level_idc, and renders them as six hex digits for
 * the format parameters. Constrained baseline, the default, is 66, 0xE0, 31, giving the bytes
 * 0x42, 0xE0 and 0x1F. getProfileHex takes the first four digits, and getLevelHex takes the two
 * digits at index 4.
 */
package fm.icelink.h264;

import media.icelink.ByteUtils;
import media.icelink.Strings;

public class ProfileLevelId {
  public static ProfileLevelId createBaseline() {
    return new ProfileLevelId(H264Profile.getBaselineProfile(), 0x00, 10);
  }

  public static ProfileLevelId createConstrainedBaseline() {
    return new ProfileLevelId(H264Profile.getBaselineProfile(), 0xE0, 31);
  }

  public static ProfileLevelId createDefault() {
    return ProfileLevelId.createConstrainedBaseline();
  }
  private int levelIdc;
  private int profileIdc;
  /**
   * Kept as a one-byte buffer and read back in toString.
   */
  private SingleByteBuffer constraints;

  public String getLevelHex() {
    return Strings.substring(this.toString(), 4, 2);
  }

  public int getLevelIdc() {
    return this.levelIdc;
  }

  public String getProfileHex() {
    return Strings.substring(this.toString(), 0, 4);
  }

  public int getProfileIdc() {
    return this.profileIdc;
  }

  public SingleByteBuffer getConstraints() {
    return this.constraints;
  }

  public void setLevelIdc(int value) {
    this.levelIdc = value;
  }

  public void setProfileIdc(int value) {
    this.profileIdc = value;
  }

  public void setConstraints(SingleByteBuffer value) {
    this.constraints = value;
  }

  public ProfileLevelId(int profileIdc, int constraints, int level) {
    this.setProfileIdc(profileIdc);
    this.setConstraints(new SingleByteBuffer((byte)constraints));
    this.setLevelIdc(level);
  }

  @Override
  public String toString() {
    // Each field is cast to a byte, so values over 255 keep only their low eight bits.
    return ByteUtils.toHex(new byte[] {(byte)this.getProfileIdc(), (byte)this.getConstraints().getBuffer().readUnsignedByte(0), (byte)this.getLevelIdc()});
  }
}
