/*
 * Adds three plain mutable properties to StateBase: an enabled flag, a ReadBuffer handle and a
 * long timestamp. Each is read and written directly, with no checks and no defaults beyond Java's.
 */
package media.icelink;

class ExtendedState extends StateBase
{
    public boolean isEnabled()
    {
        return enabled;
    }

    public ReadBuffer getHandle()
    {
        return handle;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public void setHandle(ReadBuffer value)
    {
        handle = value;
    }

    public void setTimestamp(long value)
    {
        timestamp = value;
    }

    public ExtendedState()
    {
    }

    private boolean enabled;

    private ReadBuffer handle;

    private long timestamp;

    

}
