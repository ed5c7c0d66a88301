package media.icelink;

/**
 * Holds a DataBuffer2 buffer with ready and closed flags. The fields are plain, with no
 * synchronization.
 */
public class BufferState
{
        public DataBuffer2 getBuffer()
        {
            return buffer;
        }
        public void setBuffer(DataBuffer2 value)
        {
            buffer = value;
        }
    private DataBuffer2 buffer;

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
