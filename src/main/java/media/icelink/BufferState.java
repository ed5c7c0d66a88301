package media.icelink;

/**
 * Holds a SecretKey2 buffer with ready and closed flags. The fields are plain, with no
 * synchronization.
 */
public class BufferState
{
        public SecretKey2 getBuffer()
        {
            return buffer;
        }
        public void setBuffer(SecretKey2 value)
        {
            buffer = value;
        }
    private SecretKey2 buffer;

        public boolean isReady()
        {
            return ready;
        }
        public void setReady(boolean value)
        {
            ready = value;
        }
    private boolean ready;

        public boolean isClosed()
        {
            return closed;
        }
        public void setClosed(boolean value)
        {
            closed = value;
        }
    private boolean closed;

    /**
     * Leaves every field unchanged.
     */
    public void reset()
    {
    }
}
