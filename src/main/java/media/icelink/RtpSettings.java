package media.icelink;

/**
 * Settings of the RED/FEC receive path of a stream.
 */
class RtpSettings
{
    private boolean disabled;

    public boolean getDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean value)
    {
        disabled = value;
    }
}
