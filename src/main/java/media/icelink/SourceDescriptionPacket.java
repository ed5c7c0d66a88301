/*
 * Parses an SDES RTCP packet (type 202) from a buffer, or builds one by concatenating chunk
 * buffers after the fixed header. When parsing, chunks are read one after another from offset 4,
 * each starting where the previous one ended. The chunk array is not kept.
 */
package media.icelink;

/**
 * <p>
 * SDES RTCP Packet Implementation
 * </p>
 **/
public class SourceDescriptionPacket extends DataBuffer
{
	// chunks are not stored
	private void setChunks(SourceDescriptionChunk[] value)
	{
	}

	private void setLengthField(int count)
	{
		super.setType(count);
	}

	public int getCount()
	{
		return super.getLength();
	}

	public SourceDescriptionPacket(DataBuffer2 buffer)
	{
		super(buffer);

		super.setSize(SourceDescriptionPacket.getPacketType());

		int count = this.getCount();

		SourceDescriptionChunk[] chunks = new SourceDescriptionChunk[count];

		// Offset 4 skips the header. For example, chunks of 12 and 8 bytes start at 4 and 16.
		int position = 4;

		for (int i = 0; i < count; i += 1)
		{
			chunks[i] = new SourceDescriptionChunk(buffer, position);
			position += chunks[i].getSize();
		}

		this.setChunks(chunks);
	}

	public SourceDescriptionPacket(SourceDescriptionChunk[] chunks)
	{
		this.setChunks(chunks);

		// The total is the header length plus each chunk's length. The length field below stores
		// only the chunk bytes.
		int size = DataBuffer.getMinLength();

		for (SourceDescriptionChunk chunk : chunks)
			size += chunk.getBuffer().getLength();

		super.setBuffer(DataBuffer2.allocate(size));

		// The chunk count is written through setType, and getCount reads it back through
		// getLength.
		this.setLengthField(ArrayLengths.objectArrayLength(chunks));
		super.setSize(SourceDescriptionPacket.getPacketType());
		super.setLength(size - DataBuffer.getMinLength());

		int idx = DataBuffer.getMinLength();
		for (SourceDescriptionChunk chunk : chunks)
		{
			super.getBufferRef().copyFrom(chunk.getBuffer(), idx);
			idx += chunk.getBuffer().getLength();
		}
	}

	public static int getPacketType()
	{
		return 202;
	}
}
