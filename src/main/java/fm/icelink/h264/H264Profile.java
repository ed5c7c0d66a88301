/*
 * Holds the profile_idc number, 66, that both baseline profile-level ids use.
 */
package fm.icelink.h264;

public class H264Profile {
  public static int getBaselineProfile() {
    return 66;
  }
}
