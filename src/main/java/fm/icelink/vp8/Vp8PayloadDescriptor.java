package fm.icelink.vp8;

import media.icelink.Log;
import media.icelink.DataBuffer2;

/**
 * Wraps one VP8 RTP payload, which is a descriptor of 1 to 5 bytes followed by frame data in the
 * same buffer.
 */
class Vp8PayloadDescriptor
{
    /* Buffer */

    private DataBuffer2 buffer;

    private void setBuffer(DataBuffer2 value)
    {
        this.buffer = value;
    }

    /**
     * Parse a VP8 payload descriptor.
     * @param buffer The buffer.
     * @return The payload descriptor.
     */
    public static Vp8PayloadDescriptor parse(DataBuffer2 buffer)
    {
        try
        {
            Vp8PayloadDescriptor vp8PayloadDescriptor = new Vp8PayloadDescriptor();
            vp8PayloadDescriptor.setBuffer(buffer);

            int descriptorLength;
            // Example: with X, I, M and T set and K and N clear, the length goes 2, then 4 for the
            // long PictureID, then 5 for T.
            if (vp8PayloadDescriptor.hasExtensionBit())
            {
                // Base octet plus the extended control bits octet.
                descriptorLength = 2;

                if (vp8PayloadDescriptor.hasPictureIdField())
                {
                    // The I bit indicates that the PictureID field is present.
                    descriptorLength = (vp8PayloadDescriptor.hasLongPictureId()) ? 4 : 3;
                }

                if (vp8PayloadDescriptor.hasTemporalLayerIdBit())
                {
                    descriptorLength++;
                }

                if (vp8PayloadDescriptor.hasKeyIndexBit()
                    || vp8PayloadDescriptor.hasNonReferenceBit())
                {
                    // Either bit adds one more octet to the descriptor.
                    descriptorLength++;
                }
            }
            else
            {
                descriptorLength = 1;
            }

            // At least one payload byte must follow the descriptor; for example, a 3-byte
            // descriptor needs a buffer of 4 bytes or more.
            if (descriptorLength + 1 > buffer.getLength())
            {
                Log.error("VP8 packet payload must be at least 1 byte.");
                return null;
            }

            // getDescriptorLength counts the same octets as descriptorLength, so appendPayload
            // writes the remainder back at its own offset.
            vp8PayloadDescriptor.appendPayload(
                buffer.slice(descriptorLength));

            return vp8PayloadDescriptor;
        }
        catch(Exception ex)
        {
            // Any exception while reading the flag bytes is logged and turned into a null result
            // instead of being thrown.
            Log.error("Malformed VP8 packet.", ex);
            return null;
        }
    }

    /**
     * Gets the buffer.
     * @return The buffer.
     */
    public DataBuffer2 getBuffer()
    {
        return this.buffer;
    }

    /**
     * Gets a value indicating whether this descriptor has an extension bit.
     * @return A value indicating whether this descriptor has an extension bit.
     */
    public boolean hasExtensionBit()
    {
        // Arguments are a byte index then a bit index: byte 0 holds X and S, byte 1 holds I, T, K
        // and N, and byte 2 begins with M.
        return getBuffer().isSet(0x00, 0x00);
    }

    /**
     * Gets the descriptor.
     * @return The descriptor.
     */
    public DataBuffer2 getDescriptor()
    {
        return getBuffer().slice(0, getDescriptorLength());
    }

    /**
     * Gets the length of the descriptor.
     * @return The length of the descriptor.
     */
    public int getDescriptorLength()
    {
        return getBaseDescriptorSize() + getDescriptorSize();
    }

    /**
     * Gets a value indicating whether this descriptor has a non-reference
     * bit.
     * @return A value indicating whether this descriptor has a non-reference
     * bit.
     */
    public boolean hasNonReferenceBit()
    {
        // N: Non-reference bit
        return (hasExtensionBit()) ? getBuffer().isSet(0x01, 0x03) : false;
    }

    /**
     * Gets the payload.
     * @return The payload.
     */
    public DataBuffer2 getPayload()
    {
        // Returns null rather than an empty buffer when nothing follows the descriptor.
        return getPayloadLength() > 0 ? getBuffer().slice(getPayloadOffset()) : null;
    }

    /**
     * Gets the length of the payload.
     * @return The length of the payload.
     */
    public int getPayloadLength()
    {
        if (getBuffer() == null)
        {
            return 0;
        }

        // Clamped at zero, so a buffer shorter than its flagged descriptor reports no payload
        // instead of a negative length.
        int length = getBuffer().getLength() - getDescriptorLength();
        return length < 0 ? 0 : length;
    }

    /**
     * Gets the payload offset within the buffer.
     * @return The payload offset within the buffer.
     */
    public int getPayloadOffset()
    {
        return getDescriptorLength();
    }

    /**
     * Returns a value indicating whether or not the 
     * PictureId field in the VP8 descriptor is a long PictureId.
     * @return true if the PictureId field in the VP8 descriptor
     * is a long PictureId; otherwise, false.
     */
    public boolean hasLongPictureId()
    {
        // M: Long PictureID bit.
        return (hasPictureIdField()) ? getBuffer().isSet(0x02, 0x00) : false;
    }

    /**
     * Gets a value indicating whether this descriptor has 
     * the PictureId field indicated by the I bit in the VP8 
     * descriptor header.
     * @return A value indicating whether this descriptor has 
     * the PictureId field indicated by the I bit in the VP8 
     * descriptor header.
     */
    public boolean hasPictureIdField()
    {
        return (hasExtensionBit()) ? getBuffer().isSet(0x01, 0x00) : false;
    }

    /**
     * Gets a value indicating whether this descriptor is the 
     * start of a partition. This property uses the S bit value 
     * in the VP8 payload descriptor.
     * @return A value indicating whether this descriptor is the 
     * start of a partition.
     */
    public boolean isStartOfPartition()
    {
        // The S bit is in the base octet, so it is read even when X is clear.
        return getBuffer().isSet(0x00, 0x03);
    }

    /**
     * Gets a value indicating whether this descriptor has a key
     * index bit.
     * @return A value indicating whether this descriptor has a key
     * index bit.
     */
    public boolean hasKeyIndexBit()
    {
        return (hasExtensionBit()) ? getBuffer().isSet(0x01, 0x02) : false;
    }

    /**
     * Gets a value indicating whether this descriptor has a temporal
     * layer id bit.
     * @return A value indicating whether this descriptor has a temporal
     * layer id bit.
     */
    public boolean hasTemporalLayerIdBit()
    {
        return (hasExtensionBit()) ? getBuffer().isSet(0x01, 0x01) : false;
    }

    /**
     * Gets the size, in bytes, of the VP8 payload descriptor header.
     * @return The size, in bytes, of the VP8 payload descriptor header.
     */
    public int getDescriptorSize()
    {
        // Each flag adds one octet, and K and N share a single octet, matching the count in parse.
        return (hasExtensionBit() ? 1 : 0)
            + (hasPictureIdField() ? 1 : 0)
            + (hasLongPictureId() ? 1 : 0)
            + (hasTemporalLayerIdBit() ? 1 : 0)
            + (hasNonReferenceBit() || hasKeyIndexBit() ? 1 : 0);
    }

    /**
     * Appends the payload to the underlying buffer.
     * @param payload The payload.
     */
    public void appendPayload(DataBuffer2 payload)
    {
        if (payload.getLength() > getBuffer().getLength()) // The payload is larger than the current buffer.
        {
            DataBuffer2 descriptorClone = getDescriptor();

            appendPayload(payload);

            setBuffer(payload.clone()); // Replace the buffer with a copy of the payload.

            getBuffer().prepend(descriptorClone);
        }
        else if (getBuffer().getLength() == getDescriptorLength()) // The buffer is new and only contains the descriptor.
        {
            getBuffer().append(getPayload());
        }
        else // Write the payload after the descriptor, growing the buffer if needed.
        {
            // The buffer is grown before the copy so that writing at the descriptor length stays
            // inside it.
            if (getDescriptorLength() + payload.getLength() > getBuffer().getLength())
            {
                getBuffer().ensureCapacity(getDescriptorLength() + payload.getLength());
            }

            getBuffer().copyFrom(payload, getDescriptorLength());
        }
    }

    /**
     * Provides the corresponding setter to read-only property: startOfPartition.
     * A value indicating whether this descriptor is the 
     * start of a partition. This property uses the S bit value 
     * in the VP8 payload descriptor.
     * @param value A value indicating whether this descriptor is the 
     * start of a partition.
     */
    public void setStartOfPartition(boolean value)
    {
        // This writes byte 0, bit 3, the same position isStartOfPartition reads.
        getBuffer().putBitAt(value, 0, 3);
    }

    /**
     * Creates a VP8 payload descriptor from the specified payload.
     * @param payload The payload.
     * @param isStartOfPartition Whether or not the payload is the start of partition.
     */
    public Vp8PayloadDescriptor(DataBuffer2 payload, boolean isStartOfPartition)
    {
        // Only the base octet is reserved in front of the payload; for example, a 700-byte chunk
        // gives a 701-byte buffer.
        setBuffer(DataBuffer2.allocate(payload.getLength() + getBaseDescriptorSize()));

        // Copy the payload after the descriptor so the original is not disturbed.
        getBuffer().copyFrom(payload, getBaseDescriptorSize());

        // The slice is one byte shorter than the buffer, so appendPayload does not take its first
        // branch.
        appendPayload(getBuffer().slice(getBaseDescriptorSize()));
        // This is set after the copy; it touches only byte 0, so the payload bytes are left as
        // they are.
        setStartOfPartition(isStartOfPartition);
    }

    /**
     * Gets the size, in bytes, of the VP8 payload descriptor before including the
     * optional I, L, or T and K fields.
     * @return The size, in bytes, of the VP8 payload descriptor before including the
     * optional I, L, or T and K fields.
     */
    public static int getBaseDescriptorSize()
    {
        // This is the X/S octet that every VP8 payload descriptor starts with.
        return 1;
    }

    /**
     * Creates a VP8 payload descriptor.
     */
    public Vp8PayloadDescriptor()
    {
    
    }
}
