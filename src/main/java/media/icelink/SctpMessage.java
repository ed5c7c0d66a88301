/*
 * Wraps a fixed-size buffer as an SCTP packet whose fields are read and written at offsets 8, 16,
 * 20 and 24, plus one value set through the base class's setLongValue. Every constructor passes
 * the base class a buffer size of 200 and the size from totalSize. The five-value constructor
 * first runs the no-argument constructor to allocate a fresh buffer, then writes each field into
 * it.
 */
package media.icelink;

public class SctpMessage extends SctpPacket 
{
	public static int bufferSize() 
	{
		return 200;
	}
	
	public static int headerSize()
	{
		// Five 4-byte words, 20 bytes.
		return 5 * 4;
	}

	public static int totalSize()
	{
		// The sum of the buffer's minimum length, the base packet header size and this class's
		// 20-byte header.
		return DataBuffer.getMinLength() + SctpPacket.getHeaderSize() + headerSize();
	}

	public long getFieldAt8()
	{
		// The field at 8 goes through readUInt64At and writeUInt64At, unlike the fields at 16, 20 and
		// 24. Keep its getter and setter paired.
		return super.getBuffer().readUInt64At(8);
	}

	public long getFieldAt24()
	{
		return super.getBuffer().readLongAt(24);
	}

	public long getFieldAt20()
	{
		return super.getBuffer().readLongAt(20);
	}

	public long getFieldAt16()
	{
		return super.getBuffer().readLongAt(16);
	}

	public void setFieldAt8(long val)
	{
		super.getBuffer().writeUInt64At(val, 8);
	}

	public void setFieldAt24(long val)
	{
		super.getBuffer().writeLongAt(val, 24);
	}

	public void setFieldAt20(long val)
	{
		super.getBuffer().writeLongAt(val, 20);
	}

	public void setFieldAt16(long val)
	{
		super.getBuffer().writeLongAt(val, 16);
	}

	public SctpMessage()
	{
		super(bufferSize(), totalSize(), DataBuffer2.allocate(totalSize()));
	}

	public SctpMessage(Chunk[] chunks)
	{
		super(bufferSize(), chunks, totalSize());
	}

	public SctpMessage(DataBuffer2 buffer) 
	{
		super(bufferSize(), totalSize(), buffer);
	}

	public SctpMessage(long fieldAt0, long fieldAt8, long fieldAt16, long fieldAt20, long fieldAt24)
	{
		this();

		super.setLongValue(fieldAt0);
		setFieldAt8(fieldAt8);
		setFieldAt16(fieldAt16);
		setFieldAt20(fieldAt20);
		setFieldAt24(fieldAt24);
	}
}
