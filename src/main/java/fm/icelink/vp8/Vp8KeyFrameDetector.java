package fm.icelink.vp8;

import media.icelink.DataBuffer2;

/**
 * Detects key frames in VP8 video.
 */
public class Vp8KeyFrameDetector
{
    /**
     * Returns a value indicating whether the specified buffer contains a key frame.
     * @param buffer The buffer.
     * @return true if the specified buffer contains a key frame; otherwise, false.
     */
    public static boolean isKeyFrame(DataBuffer2 buffer)
    {
        // Null or buffers shorter than 10 bytes return false; otherwise byte 0 needs its low bit
        // clear and bytes 3 to 5 must be 9D 01 2A.
        return (buffer != null
            && buffer.getLength() >= 10
            && ((buffer.readUnsignedByte(0x00) & 0x01) == 0x00)
            && (buffer.readUnsignedByte(0x03) == 0x9D)
            && (buffer.readUnsignedByte(0x04) == 0x01)
            && (buffer.readUnsignedByte(0x05) == 0x2A));
    }
}
