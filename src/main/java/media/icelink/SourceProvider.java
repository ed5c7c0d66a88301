package media.icelink;

/**
 * The video formats that a video stream can turn off.
 */
public interface SourceProvider
{
    boolean getH264Disabled();

    boolean getVp8Disabled();

    boolean getVp9Disabled();
}
