/*
 * For each incoming frame, processFrame copies the luma plane unchanged and rearranges the chroma
 * into a U plane followed by a V plane. It then raises a new frame in the output format that
 * carries the input's timestamps.
 */
package fm.icelink.yuv;

import media.icelink.AggregateMediaConstraints;
import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * The image converter: it turns the camera's NV21 pictures (and NV12, YV12 or I420 ones) into
 * planar I420 for the encoders.
 */
public class ImageConverter extends AggregateMediaConstraints
{
    public ImageConverter(VideoFormat format)
    {
        super(VideoFormat.createNv21(), format);
    }

    @Override
    protected void processFrame(EventArgs e, VideoFrame frame)
    {
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] in = frame.getFirstBuffer().toArray();
        // The chroma planes are a quarter of the luma plane. At 640x480, ySize is 307200 and cSize
        // is 76800 (320 x 240), so out is 460800 bytes.
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        byte[] out = new byte[ySize + 2 * cSize];
        System.arraycopy(in, 0, out, 0, ySize);
        VideoFormat format = frame.getFormat();
        if (format.isNv21() || format.isNv12())
        {
            // Interleaved chroma: V,U pairs for NV21, U,V pairs for NV12.
            int u = format.isNv21() ? 1 : 0;
            // Each chroma pair starts at ySize + 2 * i. For NV21, u = 1 takes the second byte as U
            // and the first as V; for NV12 it is the other way round.
            for (int i = 0; i < cSize; i++)
            {
                out[ySize + i] = in[ySize + 2 * i + u];
                out[ySize + cSize + i] = in[ySize + 2 * i + 1 - u];
            }
        }
        else if (format.isYv12())
        {
            // YV12 stores V before U, so the two planes are swapped while copying.
            System.arraycopy(in, ySize + cSize, out, ySize, cSize);
            System.arraycopy(in, ySize, out, ySize + cSize, cSize);
        }
        else
        {
            // Any other format is taken as already being I420, so both chroma planes are copied as
            // they are.
            System.arraycopy(in, ySize, out, ySize, 2 * cSize);
        }
        EventArgs converted = new EventArgs(new VideoFrame(width, height, DataBuffer2.wrap(out), getOutputFormat()));
        // Both timestamps are carried over so the converted frame stays in step with its source.
        converted.setTimestamp(e.getTimestamp());
        converted.setSystemTimestamp(e.getSystemTimestamp());
        raiseFrame(converted);
    }

    @Override
    protected void onDestroy()
    {
    }

    @Override
    public String getDescription()
    {
        return "YUV Image Converter";
    }
}
