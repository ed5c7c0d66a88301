/*
 * Abstract SctpPacket2 base that adds an enabled flag, which stays false until setEnabled is
 * called.
 */
package media.icelink;

abstract class ToggleableBase extends SctpPacket2
{
    protected ToggleableBase()
    {
        super();
    }

    private boolean enabled;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
