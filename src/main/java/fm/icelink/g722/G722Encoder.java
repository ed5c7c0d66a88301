/*
 * Pipeline stage that encodes PCM into G.722 through G722Transcoder.encode. It holds one
 * CodecState at 64000 across frames, so predictor state carries from frame to frame. It asks for
 * input in 64-byte blocks as base, preferred, minimum and fallback size; that is 32 16-bit
 * samples, which yield 16 code bytes.
 */
package fm.icelink.g722;

import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.ContextProvider;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.MediaBuffer;
import media.icelink.SizedBufferLayout;
import fm.icelink.pcm.PcmFormat;

public class G722Encoder extends SizedBufferLayout {
    private G722Transcoder transcoder;
    private CodecState state4;

    @Override
    public int getFallbackMax() {
        return getFrameSize();
    }

    @Override
    public int getBaseSize() {
        return getFrameSize();
    }

    /**
     * 64 bytes is the block size that all four size settings share.
     */
    private int getFrameSize() {
        return 64;
    }

    @Override
    public String getDescription() {
        return "G.722 Encoder";
    }

    public G722Encoder(AudioCodecFormat audioCodecFormat) {
        super(new PcmFormat(audioCodecFormat), new G722Format(audioCodecFormat));
        setPreferredSize(getFrameSize());
        setMinimumSize(getFrameSize());
        transcoder = new G722Transcoder();
        state4 = new CodecState(64000);
    }

    private DelayedStream transcode(DelayedStream delayedStream) {
        DataBuffer2 inputBuffer = delayedStream.getDataBuffer();
        CodecState codecState = state4;
        // Output size is length*8/codeBits/4. At 8 code bits a 64-byte block gives 64*8/8/4 = 16
        // bytes, one per two input samples.
        DataBuffer2 outputBuffer = ContextProvider.getInstance().take(((inputBuffer.getLength() * 8) / codecState.getCodeBits()) / 4, super.getOutputFormat().getLittleEndian());
        transcoder.encode(state4, inputBuffer, outputBuffer);
        return new DelayedStream(outputBuffer, super.getOutputFormat());
    }

    @Override
    protected void processFrame(AudioFrame audioFrame, DelayedStream delayedStream) {
        DelayedStream transcode = transcode(delayedStream);
        if (transcode != null) {
            audioFrame.addBuffer(transcode);
            applyScaleY(audioFrame);
            transcode.unpinBuffers();
        }
    }

    @Override
    protected void onDestroy() {
    }
}
