package fm.icelink.pcma;

import media.icelink.ContextProvider;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.MediaBuffer;
import media.icelink.SizedBufferLayout;

///<summary>
///A PCMA (g711A) encoder.
///</summary>
public class PcmaEncoder extends SizedBufferLayout
{
	/** 
	 * Initializes a PcmaEncoder.
	 * @param pcmaFormat The target audio format.
	 */ 
	public PcmaEncoder(AudioCodecFormat pcmaFormat)
	{
		super(new fm.icelink.pcm.PcmFormat(pcmaFormat), new PcmaFormat(pcmaFormat));
		// getPacketSize reads the input format, which exists only once super() has run. Preferred
		// and minimum sizes are both pinned to that one value.
		setPreferredSize(getPacketSize());
		setMinimumSize(getPacketSize());
	}

	/** 
	 * Encodes samples.
	 * @param alawSamples The input PCM samples.
	 * @return The encoded samples.
	 */ 
	private DelayedStream encodeSamples(DelayedStream alawSamples)
	{
		DataBuffer2 alawSamplesBuffer = alawSamples.getDataBuffer();
		// Two input bytes make one output code. With an odd length the last byte is dropped, so
		// 321 bytes give 160 codes.
		DataBuffer2 pcmaSamplesBuffer = ContextProvider.getInstance().take(alawSamplesBuffer.getLength() / 2, super.getOutputFormat().getLittleEndian());

		int alawSamplesIndex = 0;
		// Bounding the loop by the output length keeps readShort within the input buffer.
		for (int i = 0; i < pcmaSamplesBuffer.getLength(); i++)
		{
			// compress monaural (one channel) sample
			pcmaSamplesBuffer.writeByteAt(ALawConverter.encode(alawSamplesBuffer.readShort(alawSamplesIndex)), i);
			alawSamplesIndex += 2;
		}
		return new DelayedStream(pcmaSamplesBuffer, super.getOutputFormat());
	}

	/**
	 * For 8000 Hz mono this gives 8000 * 1 * 2 * 8 / 2 / 1000 = 64. The multiplications run before
	 * the divisions, so integer division truncates only at the end.
	 */
	private int getPacketSize()
	{
		int channelCount = super.getFormat().getChannelCount();
		int sampleSize = 16 / 8;

		// G.711 halves the 16-bit PCM data
		return (super.getFormat().getClockRate() * channelCount * sampleSize * 8) / 2 / 1000;
	}

	@Override
	public int getFallbackMax()
	{
		return getPacketSize();
	}

	@Override
	public int getBaseSize()
	{
		return getPacketSize();
	}

	/** 
	 * Processes the next delayed stream.
	 * @param frame The AudioFrame to update with results.
	 * @param delayedStream The most recent buffer to be processed.
	 */ 
	@Override
	protected void processFrame(AudioFrame frame, DelayedStream delayedStream)
	{
		DelayedStream outputBuffer = encodeSamples(delayedStream);
		if (outputBuffer != null)
		{
			frame.addBuffer(outputBuffer);
			raiseFrame(frame);
			// Released only after raiseFrame has passed the frame on, never before.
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
		return "PCMA (G.711a) Encoder";
	}
}
