package media.icelink;

/**
 * Holds received packets (one frame each) by extended sequence number so that they leave in order,
 * and asks for a resend of a packet that is missing while later ones have come.
 */
class NackBuffer<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>>
{
    private TFrame[] frames;
    private long highest = -1;
    private long next = -1;
    private int retryInterval;
    private long lastNackSequence = -1;
    private long lastNackTime = -1;

    public NackBuffer(String name, int capacity, UnaryFunction<Integer, TFrame[]> frameCreate)
    {
        frames = frameCreate.invoke(capacity);
    }

    public int getCapacity()
    {
        return frames.length;
    }

    /**
     * The time (ms) before a packet is asked for again.
     */
    public void setPacketSize(int value)
    {
        retryInterval = value;
    }

    private static long sequenceOf(MediaFrame<?, ?, ?, ?> frame)
    {
        return frame.getPrimaryBuffer().getExtendedSequenceNumber();
    }

    /**
     * Stores a frame: 0 when stored, -1 for a packet already held, -2 for one that is behind the
     * read position or too far behind the newest one to be held.
     */
    public int write(TFrame frame)
    {
        long sequence = sequenceOf(frame);
        if (sequence < next || (highest != -1 && sequence <= highest - getCapacity()))
        {
            return -2;
        }
        int slot = (int)(sequence % getCapacity());
        if (frames[slot] != null && sequenceOf(frames[slot]) == sequence)
        {
            return -1;
        }
        frames[slot] = frame;
        highest = Math.max(highest, sequence);
        return 0;
    }

    /**
     * Hands on the packet at the given position if it is held, and returns true. If it is missing
     * while a later one is held, asks for it, and for the missing ones among the 16 after it,
     * through the NACK callback (the same packet again only after the retry interval), and
     * returns false.
     */
    public boolean read(long extendedSequence, int sequence, long timestamp, long systemTimestamp, Callback2<TFrame> frameCallback, Callback2<NackItem> nackCallback)
    {
        int slot = (int)(extendedSequence % getCapacity());
        TFrame frame = frames[slot];
        if (frame != null && sequenceOf(frame) == extendedSequence)
        {
            frames[slot] = null;
            next = extendedSequence + 1;
            frameCallback.invoke(frame);
            return true;
        }
        if (nackCallback != null && highest > extendedSequence && (lastNackSequence != extendedSequence
            || systemTimestamp - lastNackTime >= (long)retryInterval * TimeUnits.getTicksPerMillisecond()))
        {
            lastNackSequence = extendedSequence;
            lastNackTime = systemTimestamp;
            NackItem nack = new NackItem();
            nack.setPacketId(sequence % 65536);
            for (int offset = 1; offset <= 16 && extendedSequence + offset < highest; offset++)
            {
                TFrame later = frames[(int)((extendedSequence + offset) % getCapacity())];
                if (later == null || sequenceOf(later) != extendedSequence + offset)
                {
                    nack.setLost(offset, true);
                }
            }
            nackCallback.invoke(nack);
        }
        return false;
    }
}
