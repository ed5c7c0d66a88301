package fm.icelink.openh264;

import java.io.ByteArrayOutputStream;
import media.icelink.DataBuffer2;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * Stand-in for the JNI bridge to OpenH264, which has no library here. It compresses nothing: each
 * picture goes out as one Annex B NAL unit (start code 00 00 00 01), an IDR slice (type 5) that
 * carries the picture size and the I420 planes, or a non-IDR slice (type 1) with the planes only,
 * with emulation prevention bytes as H.264 lays them out. The decoder reads that back into I420
 * and waits for an IDR slice, which carries the size.
 */
class Native
{
    private final boolean encoder;
    private NativeEncoderConfig encoderConfig;
    private NativeDecoderConfig decoderConfig;
    private int layers;
    private boolean initialized;
    private int bitrate;
    private boolean keyFrameForced = true;
    private int width = -1;
    private int height = -1;
    private boolean keyFrameNeeded;

    Native(boolean encoder)
    {
        this.encoder = encoder;
    }

    int configureEncoder(NativeEncoderConfig config)
    {
        if (!encoder || config == null)
        {
            return -1;
        }
        encoderConfig = config;
        return 0;
    }

    /**
     * The layer settings are only counted, in index order, and never read. Unlike OpenH264, which
     * encodes the spatial layers it is given, no layer here changes what encode writes.
     */
    int configureSpatialLayer(NativeEncoderSpatialLayerConfig config, int index)
    {
        if (encoderConfig == null || config == null || index != layers)
        {
            return -1;
        }
        layers++;
        return 0;
    }

    int initializeEncoder()
    {
        initialized = encoderConfig != null;
        return initialized ? 0 : -1;
    }

    int configureDecoder(NativeDecoderConfig config)
    {
        if (encoder || config == null)
        {
            return -1;
        }
        decoderConfig = config;
        return 0;
    }

    /**
     * The bitrate is stored but never read. Unlike OpenH264, which aims its output at the target
     * bitrate, the size of each frame here depends only on the picture size.
     */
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
        if (!initialized)
        {
            return null;
        }
        int w = planes.getWidth();
        int h = planes.getHeight();
        boolean idr = keyFrameForced || w != width || h != height;
        keyFrameForced = false;
        width = w;
        height = h;

        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        if (idr)
        {
            rbsp.write(w >> 8);
            rbsp.write(w);
            rbsp.write(h >> 8);
            rbsp.write(h);
        }
        for (DataBuffer2 plane : planes.getBuffers())
        {
            rbsp.write(plane.getBuffer(), plane.getOffset(), plane.getLength());
        }
        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        nal.write(0);
        nal.write(0);
        nal.write(0);
        nal.write(1);
        nal.write(idr ? 0x65 : 0x41);
        int zeros = 0;
        for (byte b : rbsp.toByteArray())
        {
            if (zeros == 2 && (b & 0xFF) <= 3)
            {
                nal.write(3);
                zeros = 0;
            }
            nal.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return new VideoFrame(w, h, DataBuffer2.wrap(nal.toByteArray()), outputFormat);
    }

    VideoFrame decode(VideoFrame frame, VideoFormat outputFormat)
    {
        DataBuffer2 data = frame.getFirstBuffer();
        byte[] bytes = data == null ? new byte[0] : data.toArray();
        int start = bytes.length >= 4 && bytes[2] == 1 ? 3 : 4;
        if (bytes.length <= start || decoderConfig == null)
        {
            return null;
        }
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        int zeros = 0;
        for (int i = start + 1; i < bytes.length; i++)
        {
            if (zeros == 2 && bytes[i] == 3)
            {
                zeros = 0;
                continue;
            }
            rbsp.write(bytes[i]);
            zeros = bytes[i] == 0 ? zeros + 1 : 0;
        }
        byte[] payload = rbsp.toByteArray();
        int offset = 0;
        if ((bytes[start] & 0x1F) == 5 && payload.length >= 4)
        {
            width = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
            height = ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
            offset = 4;
        }
        keyFrameNeeded = width < 0;
        int size = width * height * 3 / 2;
        if (keyFrameNeeded || payload.length < offset + size)
        {
            return null;
        }
        return new VideoFrame(width, height, DataBuffer2.wrap(payload, offset, size), outputFormat);
    }

    boolean needsKeyFrame()
    {
        return keyFrameNeeded;
    }

    void destroy()
    {
        initialized = false;
        encoderConfig = null;
        decoderConfig = null;
    }
}
