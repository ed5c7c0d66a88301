package fm.icelink.h264;

import media.icelink.IntegerFormatter;
import media.icelink.VideoFormat;

/**
 * H.264 video format.
 /**/
public class H264Format extends VideoFormat {
  /**
   * Creates a new H.264 format.
   * @param pProfileLevelId The profile level ID.
   /**/
  public H264Format(ProfileLevelId pProfileLevelId) {
    // 90000 is the RTP clock rate for video; the profile hex is 4 characters and the level hex is
    // 2.
    super(VideoFormat.getH264(), 90000, pProfileLevelId.getProfileHex(), pProfileLevelId.getLevelHex());
  }

  public H264Format(ProfileLevelId pProfileLevelId, int pPacketizationMode) {
    // Same as above, and the packetization mode is also passed as its decimal string.
    super(VideoFormat.getH264(), 90000, pProfileLevelId.getProfileHex(), pProfileLevelId.getLevelHex(), IntegerFormatter.format(pPacketizationMode));
  }
}
