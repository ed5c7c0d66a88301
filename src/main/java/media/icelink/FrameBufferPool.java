/*
 * Keeps a fixed-size ring of buffered payloads keyed by sequence number, so a stored packet can be
 * looked up again later. storeFrame picks the last packetized buffer of a frame and wraps each of
 * its data buffers with the matching channel's descriptor. It writes each one to the slot at
 * sequence number modulo capacity, releasing the payload it displaces. getSlot reads that slot
 * back. Both methods take the same lock object.
 */
package media.icelink;

class FrameBufferPool<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>>
{
    public FrameBufferPool(String name, int capacity)
    {
        setName(name);
        // Capacity is fixed here; with a capacity of zero every modulo below throws an
        // ArithmeticException.
        slots = new BufferedPayload[capacity];
    }

    private Object lock = new Object();
    private BufferedPayload[] slots;    

    public int getCapacity()
    {
        return ArrayLengths.objectArrayLength(slots);
    }

    public BufferedPayload getSlot(int index)
    {
        BufferedPayload slot;
        synchronized (lock)
        {
            slot = slots[index % getCapacity()];
        }

        // Different sequence numbers can share a slot. With capacity 100, slot 5 holds sequence
        // 105 after it overwrites 5, so a request for index 5 returns null rather than the newer
        // payload.
        if (slot != null && slot.getDescriptor().getSequenceNumber() != index)
            return null;
        
        return slot;
    }

    public boolean storeFrame(TFrame frame)
    {
        synchronized (lock)
        {    
            DataBuffer2[] dataBuffers = null;
            // Walks the buffers from last to first and stops at the first packetized one, so a
            // later buffer wins over an earlier one.
            for (int i = ArrayLengths.objectArrayLength(frame.getBufferArray()) - 1; dataBuffers == null && i >= 0; i--)
            {
                TBuffer buffer = frame.getBufferArray()[i];
                TFormat format = buffer.getFormat();
                if (format.isPacketized())
                    dataBuffers = buffer.getBuffers();
            }

            if (dataBuffers != null)
            {
                boolean stored = false;
                for (int i = 0; i < ArrayLengths.objectArrayLength(dataBuffers); i++)
                {
                    dataBuffers[i].compact();

                    BufferedPayload payload = new BufferedPayload(frame.getLastBuffer().getChannels()[i], dataBuffers[i]);
                    int poolIndex = payload.getDescriptor().getSequenceNumber();
                    // Slot choice uses the payload's own sequence number, which is the same key
                    // getSlot checks.
                    BufferedPayload oldPayload = slots[poolIndex % getCapacity()];
                    if (oldPayload != null)
                    {
                        // The displaced payload's buffer is released before its slot is
                        // overwritten.
                        oldPayload.getBuffer().release();
                    }
                    slots[poolIndex % getCapacity()] = payload;
                    stored = true;
                }

                // True when at least one data buffer was stored; false when no buffer is
                // packetized or the packetized buffer holds zero data buffers.
                return stored;
            }

            return false;
        }
    }

    private void setName(String name) { }
}
