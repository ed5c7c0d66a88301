package media.icelink;

import java.util.ArrayList;

/**
 * Represents a data buffer.
 */
public class DataBuffer extends BaseElement
{

	//=====================================
	// PROTECTED
	
	/**
	 * Set element buffer.
	 * @param buffer
	 */
	protected void setBuffer(DataBuffer2 buffer)
	{
		this.buffer = buffer;
		// The chunk is rebuilt from the new buffer, and every length, size, type and data accessor
		// reads through it, so this must run before any of them.
		chunk = new DataChunk(buffer);
	}
	
	/**
	 * Set element length.
	 * @param value
	 */
	protected void setLength(int value)
	{
		chunk.setLength(value);
	}
	
	//=====================================
	// PUBLIC
	
	/**
	 * Sets the size of the data buffer.
	 * @param size The size of the data buffer.
	 */
	public void setSize(int size)
	{
		chunk.setSize(size);
	}

	/**
	 * Gets the length of the data buffer.
	 */
	public int getLength()
	{
		return chunk.getLength();
	}
	
	private DataBuffer2 buffer = null;

	/**
	 * Get element buffer.
	 */
	public DataBuffer2 getBufferRef()
	{
		return buffer;
	}

	/**
	 * Get the packet's bytes.
	 */
	public DataBuffer2 getBuffer()
	{
		return buffer;
	}

	/**
	 * Set the RTCP version field.
	 */
	protected void setVersion(int value)
	{
		buffer.put2BitsAt(value, 0, 0);
	}

	/**
	 * Get data buffer.
	 */
	public DataBuffer2 getData()
	{
		return chunk.getData();
	}

	/**
	 * Get data buffer type.
	 */
	public int getType()
	{
		return chunk.getType();
	}

	/**
	 * Set data buffer type.
	 */
	public void setType(int value)
	{
		chunk.setType(value);
	}
	
	private DataChunk chunk;
	
	/**
	 * Initialize instance.
	 */
	private void init(DataBuffer2 buffer)
	{
		// With no buffer given, one of exactly getMinLength() bytes (4) is allocated, so the
		// length check below always passes for it.
		if (buffer == null)
		{
			buffer = DataBuffer2.allocate(getMinLength());
		}
		// Buffers shorter than 4 bytes are rejected with a RuntimeException wrapping an Exception,
		// before any state is set.
		if (buffer.getLength() < getMinLength())
		{
			throw new RuntimeException(new Exception(Format.concat("DataBuffer must be at least ", IntegerFormatter.format(getMinLength()), " bytes long.")));
		}
	
		setBuffer(buffer);
	}
	
	public DataBuffer()
	{
		init(null);
	}
	
	void setLabel(String value)
	{
	}
	
	/**
	 * Initializes a new instance of the <see cref="DataBuffer"/> class.
	 * <param name="buffer">A data buffer.</param>
	 */
	public DataBuffer(DataBuffer2 buffer)
	{
		init(buffer);
	}
	
	/**
	 * Get the minimum length of the data buffer.
	 */
	public static int getMinLength()
	{
		return 4;
	}
	
	/**
	 * Create a packet reference and parse the data buffer.
	 */
	static DataBuffer create(DataChunk buffer)
	{
		DataBuffer output = null;

		// A null chunk yields null. Otherwise the chunk's type picks the class and the first match
		// wins.
		if (buffer != null)
		{
			int type = buffer.getType();

			if (type == SctpMessage.bufferSize())
			{
				output = new SctpMessage(buffer.getBuffer());
			}
			else if (type == GenericChunk.getPacketType())
			{
				output = new GenericChunk(buffer.getBuffer());
			}
			else if (type == SourceDescriptionPacket.getPacketType())
			{
				output = new SourceDescriptionPacket(buffer.getBuffer());
			}
			else if (type == ByeControlFrame.getPacketType())
			{
				output = new ByeControlFrame(buffer.getBuffer());
			}
			else if (type == RtcpAppPacket.getPacketType())
			{
				output = new RtcpAppPacket(buffer.getBuffer());
			}
			else if (type == FeedbackPacket.getFeedbackType())
			{
				// For this type and the one below, the chunk's length picks the class. An
				// unmatched length falls back to a plain DataBuffer.
				if (buffer.getLength() == GenericNackFrame.getFrameType())
				{
					output = new GenericNackFrame(buffer.getBuffer());
				}
				else
				{
					output = new DataBuffer(buffer.getBuffer());
				}
			}
			else if (type == PayloadFeedbackPacket.getPayloadType())
			{
				int length = buffer.getLength();

				if (length == PictureLossIndication.getFeedbackType())
				{
					output = new PictureLossIndication(buffer.getBuffer());
				}
				else if (length == DataBufferArray.headerSize())
				{
					output = new DataBufferArray(buffer.getBuffer());
				}
				else if (length == LayerRefreshRequest.getFeedbackFormatValue())
				{
					output = new LayerRefreshRequest(buffer.getBuffer());
				}
				else if (length == DefaultVersionChannel.getDefaultVersion())
				{
					output = new DefaultVersionChannel(buffer.getBuffer());
				}
				else if (length == ApplicationFeedbackPacket.getFeedbackFormatValue())
				{
					output = new ApplicationFeedbackPacket(buffer.getBuffer());
				}
				else
				{
					output = new DataBuffer(buffer.getBuffer());
				}
			}
			else
			{
				// Any unrecognised type still yields a plain DataBuffer, never null.
				output = new DataBuffer(buffer.getBuffer());
			}
		}

		return output;
	}

	/**
	 * Create packet references and parse the data buffer.
	 */
	static DataBuffer[] createAll(DataChunk[] buffers)
	{
		DataBuffer[] output = null;

		// A null array returns null. Null entries become null results, and order and count are
		// kept.
		if (buffers != null)
		{
			ArrayList<DataBuffer> packetList = new ArrayList<DataBuffer>();

			for (DataChunk buffer : buffers)
			{
				packetList.add(DataBuffer.create(buffer));
			}

			output = packetList.toArray(new DataBuffer[0]);
		}

		return output;
	}

	/**
	 * Splits a compound RTCP packet by its length fields ((length + 1) * 4 bytes each) and parses
	 * each packet. Returns null when a header is cut short or a length runs past the end.
	 */
	public static DataBuffer[] fromBuffer(DataBuffer2 compound)
	{
		ArrayList<DataChunk> chunks = new ArrayList<DataChunk>();
		int offset = 0;
		while (offset < compound.getLength())
		{
			if (compound.getLength() - offset < getMinLength())
			{
				return null;
			}
			int length = (compound.readShort(offset + 2) + 1) * 4;
			if (offset + length > compound.getLength())
			{
				return null;
			}
			chunks.add(new DataChunk(compound.slice(offset, length)));
			offset += length;
		}
		return createAll(chunks.toArray(new DataChunk[0]));
	}
}
