package media.icelink;

/**
 * The audio formats that an audio stream can turn off.
 */
public interface AudioStreamInterface
{
    boolean getG722Disabled();

    boolean getOpusDisabled();

    boolean getPcmaDisabled();

    boolean getPcmuDisabled();
}
