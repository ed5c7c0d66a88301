package fm.icelink.vp8;

import media.icelink.BufferState;
import media.icelink.RtpHeader;
import media.icelink.DataBuffer2;

/**
 * Represents a VP8 video frame.
 */
public class Vp8Frame extends BufferState
{
    /**
     * Creates a VP8 video frame.
     * @param rtpHeader The RTP header.
     * @param data The data.
     */
    public Vp8Frame(RtpHeader rtpHeader, DataBuffer2 data)
    {
        Vp8PayloadDescriptor descriptor = Vp8PayloadDescriptor.parse(data);
        if (descriptor == null)
        {
            super.setBuffer(DataBuffer2.createEmpty());
            return;
        }
        
        // Mark the partition as ready for decoding if it is the start of partition.
        super.setReady(descriptor.isStartOfPartition());

        // Mark the partition as complete if it the marked bit is present in the RTP header.
        super.setClosed(rtpHeader.isMarker());

        // Only the bytes after the descriptor are kept; getPayload returns null when nothing
        // follows the descriptor.
        super.setBuffer(descriptor.getPayload());
    }
}
