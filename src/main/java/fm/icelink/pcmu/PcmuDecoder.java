package fm.icelink.pcmu;

import media.icelink.ContextProvider;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedFrameFilter;
import media.icelink.DelayedStream;
import media.icelink.MediaBuffer;

///<summary>
///A PCMU (G.711u) decoder.
///</summary>
public class PcmuDecoder extends DelayedFrameFilter
{
	/** 
	 * Initializes a PcmuDecoder.
	 * @param pcmaFormat The source audio format.
	 */ 
	public PcmuDecoder(AudioCodecFormat pcmaFormat)
	{
		// The input side is PCMU and the output side is 16-bit PCM. Both are built from the same
		// clock rate and channel count.
		super(new PcmuFormat(pcmaFormat), new fm.icelink.pcm.PcmFormat(pcmaFormat));
	}

	/** 
	 * Decodes samples.
	 * @param pcmaSamples The input PCMU samples.
	 * @return The decoded samples.
	 */ 
	private DelayedStream decodeSamples(DelayedStream pcmaSamples)
	{
		DataBuffer2 pcmaSamplesBuffer = pcmaSamples.getDataBuffer();
		// Each 8-bit code expands to one 16-bit sample, so 160 input bytes need 320 output bytes.
		// Byte order follows the output format.
		DataBuffer2 alawSamplesBuffer = ContextProvider.getInstance().take(pcmaSamplesBuffer.getLength() * 2, super.getOutputFormat().getLittleEndian());

		int alawSamplesIndex = 0;
		// Empty input yields an empty output buffer, not null.
		for (int i = 0; i < pcmaSamplesBuffer.getLength(); i++)
		{
			// decompress monaural (one channel) sample and save it to the output buffer
			alawSamplesBuffer.writeShortAt(MuLawConverter.decode(pcmaSamplesBuffer.readUnsignedByte(i)), alawSamplesIndex);
			alawSamplesIndex += 2;
		}
		return new DelayedStream(alawSamplesBuffer, super.getOutputFormat());
	}

	/** 
	 * Processes the next delayed stream.
	 * @param frame The AudioFrame to update with results.
	 * @param delayedStream The most recent buffer to be processed.
	 */ 
	@Override
	protected void processFrame(AudioFrame frame, DelayedStream delayedStream)
	{
		DelayedStream outputBuffer = decodeSamples(delayedStream);
		if (outputBuffer != null)
		{
			frame.addBuffer(outputBuffer);
			raiseFrame(frame);
			// Released only after raiseFrame has passed the frame on. Moving it earlier would
			// release the buffer while the frame still refers to it.
			outputBuffer.unpinBuffers();
		}
	}

	/** 
	 * Called when the processor is destroyed.
	 */ 
	@Override
	protected void onDestroy()
	{
	}

	/** 
	 * Gets the short description of the processor. Used in debugging.
	 */ 
	@Override
	public String getDescription()
	{
		return "PCMU (G.711u) Decoder";
	}
}
