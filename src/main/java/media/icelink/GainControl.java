package media.icelink;

/**
 * Gain (applied to what a track captures) and volume (applied to what it plays).
 */
public interface GainControl
{
    double getVolume();

    void setVolume(double value);

    double getGain();

    void setGain(double value);
}
