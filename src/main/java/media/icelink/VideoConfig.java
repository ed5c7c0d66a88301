/*
 * Pairs a picture size with a frame rate in final fields; the int constructor wraps width and
 * height in a Size3, and neither constructor checks its values.
 */
package media.icelink;

/**
 * A video configuration: the picture size and the frame rate.
 */
public class VideoConfig
{
    private final Size3 size;
    private final double frameRate;

    public VideoConfig(Size3 size, double frameRate)
    {
        this.size = size;
        this.frameRate = frameRate;
    }

    public VideoConfig(int width, int height, double frameRate)
    {
        this(new Size3(width, height), frameRate);
    }

    public Size3 getSize()
    {
        return size;
    }

    public double getFrameRate()
    {
        return frameRate;
    }
}
