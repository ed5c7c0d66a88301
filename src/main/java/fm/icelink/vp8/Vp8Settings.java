package fm.icelink.vp8;

import media.icelink.VideoFormat;

/**
 * Stores VP8 settings.
 */
public class Vp8Settings extends VideoFormat
{
    /**
     * Creates a VP8 settings object.
     */
    public Vp8Settings()
    {
        // The shared VP8 format from VideoFormat is used, so all VP8 stages report the same
        // format.
        super(VideoFormat.getVp8());

        
    }
}
