/*
 * Pipeline filter that turns each G.722 frame into 16-bit PCM by running its bytes through
 * G722Transcoder.decode. It uses one CodecState fixed at 64000, so every code byte carries 8 bits.
 * That state lasts across frames, so frames have to arrive in stream order for the predictors to
 * stay in step with the encoder.
 */
package fm.icelink.g722;

import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.ContextProvider;
import media.icelink.DataBuffer2;
import media.icelink.DelayedFrameFilter;
import media.icelink.DelayedStream;
import media.icelink.MediaBuffer;
import fm.icelink.pcm.PcmFormat;

public class G722Decoder extends DelayedFrameFilter {
    private G722Transcoder transcoder;
    private CodecState state3;

    @Override
    public String getDescription() {
        return "G.722 Decoder";
    }

    public G722Decoder(AudioCodecFormat audioCodecFormat) {
        super(new G722Format(audioCodecFormat), new PcmFormat(audioCodecFormat));
        transcoder = new G722Transcoder();
        state3 = new CodecState(64000);
    }

    private DelayedStream transcode(DelayedStream delayedStream) {
        DataBuffer2 inputBuffer = delayedStream.getDataBuffer();
        CodecState codecState = state3;
        // Output size is length*4*codeBits/8. At 8 bits that is four bytes, two samples, per input
        // byte, so 16 input bytes give 64.
        DataBuffer2 outputBuffer = ContextProvider.getInstance().take(((inputBuffer.getLength() * 4) * codecState.getCodeBits()) / 8, super.getOutputFormat().getLittleEndian());
        transcoder.decode(codecState, inputBuffer, outputBuffer);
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
