/*
 * Encodes PCM audio frames into Opus. The constructor takes one codec config and uses its clock
 * rate and channel count for the PCM input format, the Opus RTP codec info and the native encoder.
 * Each frame's PCM bytes go to that encoder, and a returned packet is wrapped as a new buffer in
 * the output format, added to the same frame, and the frame is raised.
 */
package fm.icelink.opus;

import fm.icelink.pcm.PcmFormat;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.RtpCodecInfo;
import media.icelink.SizedBufferLayout;

/**
 * The Opus encoder: it hands each PCM frame to the native encoder and raises the Opus packet
 * that comes back.
 */
public class OpusEncoder extends SizedBufferLayout
{
    private final Native encoder;

    public OpusEncoder(AudioCodecFormat config)
    {
        super(new PcmFormat(config), new RtpCodecInfo(RtpCodecInfo.getOpusName(), config.getClockRate(), config.getChannelCount()));
        encoder = new Native(config.getClockRate(), config.getChannelCount());
    }

    @Override
    protected void processFrame(AudioFrame frame, DelayedStream pcm)
    {
        DataBuffer2 data = pcm.getDataBuffer();
        byte[] packet = encoder.encode(data.toArray());
        // When encode gives null, the frame is dropped here: no buffer is added and nothing is
        // raised.
        if (packet != null)
        {
            DelayedStream output = new DelayedStream(DataBuffer2.wrap(packet), getOutputFormat());
            frame.addBuffer(output);
            raiseFrame(frame);
        }
    }

    @Override
    protected void onDestroy()
    {
    }

    @Override
    public String getDescription()
    {
        return "Opus Encoder";
    }
}
