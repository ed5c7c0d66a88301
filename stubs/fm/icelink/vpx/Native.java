package fm.icelink.vpx;

import media.icelink.DataBuffer2;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * Stand-in for the JNI bridge to libvpx (the VP8/VP9 encoder and decoder), which has no library
 * here. It compresses nothing: the encoder puts the I420 planes behind the codec's frame header
 * (VP8: the 3-byte frame tag, on a key frame followed by the start code and the size; VP9: the
 * frame marker byte, on a key frame followed by the sync code and the size), and the decoder reads
 * that back into I420. A decoder waits for a key frame, which carries the picture size.
 */
class Native
{
    private final boolean encoder;
    private CodecType codecType = CodecType.Vp8;
    private NativeEncoderConfig config;
    private int bitrate;
    private boolean keyFrameForced = true;
    private int width = -1;
    private int height = -1;
    private boolean keyFrameNeeded;

    Native(boolean encoder)
    {
        this.encoder = encoder;
    }

    void setCodecType(CodecType codecType)
    {
        this.codecType = codecType;
    }

    int applyConfig(NativeEncoderConfig config)
    {
        if (config == null || !encoder)
        {
            return -1;
        }
        this.config = config.copy();
        return 0;
    }

    void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }

    void forceKeyFrame(boolean force)
    {
        keyFrameForced |= force;
    }

    VideoFrame encode(VideoFrame planes, VideoFormat outputFormat)
    {
        int w = planes.getWidth();
        int h = planes.getHeight();
        boolean key = keyFrameForced || w != width || h != height;
        keyFrameForced = false;
        width = w;
        height = h;

        DataBuffer2 payload = DataBuffer2.createEmpty();
        for (DataBuffer2 plane : planes.getBuffers())
        {
            payload = payload.append(plane);
        }
        DataBuffer2 header;
        if (codecType == CodecType.Vp9)
        {
            header = DataBuffer2.allocate(key ? 8 : 1);
            header.writeByteAt(key ? 0x82 : 0x86, 0);
            if (key)
            {
                header.write(new byte[] {0x49, (byte) 0x83, 0x42}, 1);
                header.writeShortAt(w - 1, 4);
                header.writeShortAt(h - 1, 6);
            }
        }
        else
        {
            header = DataBuffer2.allocate(key ? 10 : 3);
            // Frame tag: bit 0 clear on a key frame, show_frame (bit 4), and the size of the first
            // partition (here the whole payload, as far as 19 bits hold it).
            int tag = (key ? 0 : 1) | 0x10 | ((payload.getLength() & 0x7FFFF) << 5);
            header.writeByteAt(tag & 0xFF, 0);
            header.writeByteAt((tag >> 8) & 0xFF, 1);
            header.writeByteAt((tag >> 16) & 0xFF, 2);
            if (key)
            {
                header.write(new byte[] {(byte) 0x9D, 0x01, 0x2A}, 3);
                header.writeByteAt(w & 0xFF, 6);
                header.writeByteAt((w >> 8) & 0x3F, 7);
                header.writeByteAt(h & 0xFF, 8);
                header.writeByteAt((h >> 8) & 0x3F, 9);
            }
        }
        return new VideoFrame(w, h, header.append(payload), outputFormat);
    }

    VideoFrame decode(VideoFrame frame, VideoFormat outputFormat)
    {
        DataBuffer2 data = frame.getFirstBuffer();
        if (data == null || data.getLength() < 1)
        {
            return null;
        }
        int headerLength;
        if (codecType == CodecType.Vp9)
        {
            boolean key = data.readUnsignedByte(0) == 0x82;
            if (key && data.getLength() >= 8)
            {
                width = data.readShort(4) + 1;
                height = data.readShort(6) + 1;
            }
            headerLength = key ? 8 : 1;
        }
        else
        {
            boolean key = (data.readUnsignedByte(0) & 0x01) == 0;
            if (key && data.getLength() >= 10)
            {
                width = data.readUnsignedByte(6) | ((data.readUnsignedByte(7) & 0x3F) << 8);
                height = data.readUnsignedByte(8) | ((data.readUnsignedByte(9) & 0x3F) << 8);
            }
            headerLength = key ? 10 : 3;
        }
        keyFrameNeeded = width < 0;
        if (keyFrameNeeded || data.getLength() < headerLength + width * height * 3 / 2)
        {
            return null;
        }
        return new VideoFrame(width, height, data.slice(headerLength, width * height * 3 / 2), outputFormat);
    }

    boolean isKeyFrameNeeded()
    {
        return keyFrameNeeded;
    }

    void destroy()
    {
        config = null;
        width = -1;
        height = -1;
    }
}
