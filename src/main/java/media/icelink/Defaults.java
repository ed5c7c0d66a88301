package media.icelink;

/**
 * The library's defaults for what a remote description may leave open.
 */
class Defaults
{
    /**
     * The largest data channel message, in bytes, when the remote description sets no limit.
     */
    public static long getDefaultMaxMessageSize()
    {
        return 65536L;
    }
}
