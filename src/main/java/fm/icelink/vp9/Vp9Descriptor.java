/*
 * Parses and builds the descriptor that comes before each VP9 RTP payload. parse reads the flag
 * byte, reads past the optional picture id, layer, reference and scalability fields, and keeps the
 * flags plus the bytes after them as the payload. toPayload goes the other way: it writes the flag
 * byte into descriptorBits and appends the stored payload. The packetizer sets E before calling
 * toPayload, and Vp9Frame calls parse on each received packet.
 */
package fm.icelink.vp9;

import media.icelink.BitReader;
import media.icelink.DataBuffer2;

class Vp9Descriptor
{
	
	public Vp9Descriptor()
	{
		
	}
	
	public static Vp9Descriptor parse(DataBuffer2 data)
	{
		BitReader reader = new BitReader(data);
		// Big-endian, so the 16-bit picture id and reference diff fields are read in network byte
		// order.
		reader.getBuffer().setLittleEndian(false);
		return readDescriptor(data, reader);
	}
	
	private static Vp9Descriptor readDescriptor(DataBuffer2 buffer, BitReader reader)
	{
		Vp9Descriptor descriptor = new Vp9Descriptor();
		
		// The first byte holds seven flags and a reserved bit, read in the same order that
		// writeDescriptor uses for bits 0 to 7.
		descriptor.setPictureIdPresent(reader.readBit()); // [I]
		descriptor.setInterPicture(reader.readBit()); // [P]
		descriptor.setLayerIndexed(reader.readBit()); // [L]
		descriptor.setFlexibleMode(reader.readBit()); // [F]

		descriptor.setBeginOfFrame(reader.readBit()); // [B]
		descriptor.setEndOfFrame(reader.readBit()); // [E]
		descriptor.setScalabilityPresent(reader.readBit()); // [V]
		reader.readBit(); // reserved

		if (descriptor.hasPictureId())
		{
			// The bit after the flag byte decides whether one byte or two are read next; either
			// way the reader moves past the picture id.
			descriptor.setLongPictureId(reader.readBit());
			if (descriptor.isLongPictureId())
				descriptor.setLayerId((short)reader.readUnsignedByte());
			else
				descriptor.setLayerId((short)reader.readUnsignedShort());
		}

		if (descriptor.isLayerIndexed())
		{
			// These layer fields are read only to move the reader forward, and their values are
			// dropped; one more field follows only when F is clear.
			reader.readVarint(); // temporal layer id
			reader.readBit(); // switching up point
			reader.readVarint(); // spatial layer id
			reader.readBit(); // inter layer dependency
			if (!descriptor.isFlexibleMode())
				reader.readCount(); // reference index
		}

		if (descriptor.isInterPicture() && descriptor.isFlexibleMode())
		{
			// Each 16-bit reference diff is followed by a bit that says whether another follows,
			// so the loop stops at the first clear bit; at least one entry is always read.
			boolean nBit;
			do
			{
				reader.readUnsignedShort(); // diff refs
				nBit = reader.readBit();
			} while (nBit);
		}

		if (descriptor.hasScalability())
		{
			// N_S is stored minus one, so a read of 2 gives nGof 3, and with Y set the loop below
			// skips six bytes (one width and one height byte per entry).
			int nGof = reader.readVarint() + 1; // N_S + 1
			boolean yBit = reader.readBit(); // Y
			boolean gBit = reader.readBit(); // G
			int ng = reader.readVarint(); // NG

			// Any non-zero NG ends parsing with a RuntimeException, which reaches parse's caller
			// instead of a descriptor.
			if (ng != 0)
			{
				throw new RuntimeException(new Exception("VP9 RTP Scalability Structure failed sanity check for spec version 02."));
			}

			if (yBit)
			{
				for (int i = 0; i < nGof; i++)
				{
					reader.skipByte(); //width
					reader.skipByte(); //height
				}
			}

			if (gBit)
			{
				int pgCount = reader.readCount();
				for (int i = 0; i < pgCount; i++)
				{
					reader.readVarint(); // temporal id
					reader.readBit(); // switching up point flag
					int rCount = reader.readBits();// num reference indices
					reader.skipBits();
					
					for (int j = 0; j < rCount; j++)
					{
						reader.readCount(); //reference diff index
					}
				}
			}

		}

		// The payload starts wherever the reader stopped after the last field it consumed.
		descriptor.setPayload(buffer.slice(reader.getOffset()));
		return descriptor;
	}
	
	private void writeDescriptor()
	{
		// Only byte 0 is written. isReserved is constant false, so bit 7 is always clear, whatever
		// reserved bit was parsed.
		setDescriptorBits(DataBuffer2.allocate(getHeaderSize()));

		getDescriptorBits().putBitAt(hasPictureId(),     0, 0); // I
		getDescriptorBits().putBitAt(isInterPicture(),   0, 1); // P
		getDescriptorBits().putBitAt(isLayerIndexed(),   0, 2); // L
		getDescriptorBits().putBitAt(isFlexibleMode(),   0, 3); // F

		getDescriptorBits().putBitAt(isBeginOfFrame(),   0, 4); // B
		getDescriptorBits().putBitAt(isEndOfFrame(),     0, 5); // E
		getDescriptorBits().putBitAt(hasScalability(),   0, 6); // V
		getDescriptorBits().putBitAt(isReserved(),       0, 7); // Z
	}

	// Header sizing

	public int countOptionalBytes()
	{
		// Example: a picture id with the long flag set gives 2 optional bytes, so getHeaderSize
		// returns 3; with neither flag set it returns 1.
		return (hasPictureId() ? 1 : 0) + (isLongPictureId() ? 1 : 0);
	}

	public int getBaseHeaderSize()
	{
		return 1;
	}

	public int getHeaderSize()
	{
		return getBaseHeaderSize() + countOptionalBytes();
	}

	//Data
	private boolean pictureIdPresent;
	private boolean interPicture;
	private boolean layerIndexed;
	private boolean flexibleMode;

	private boolean beginOfFrame;
	private boolean endOfFrame;
	private boolean scalabilityPresent;
	private boolean longPictureId;
	private DataBuffer2 payload;
	private DataBuffer2 descriptorBits;

	public DataBuffer2 getDescriptorBits()
	{
		return descriptorBits;
	}

	private void setDescriptorBits(DataBuffer2 descriptorBits)
	{
		this.descriptorBits = descriptorBits;
	}

	public boolean hasPictureId()
	{
		return pictureIdPresent;
	}

	public boolean isInterPicture()
	{
		return interPicture;
	}

	public boolean isLayerIndexed()
	{
		return layerIndexed;
	}

	public boolean isFlexibleMode()
	{
		return flexibleMode;
	}

	public boolean isReserved()
	{
		return false;
	}

	public boolean hasScalability()
	{
		return scalabilityPresent;
	}

	public boolean isBeginOfFrame()
	{
		return beginOfFrame;
	}

	public boolean isEndOfFrame()
	{
		return endOfFrame;
	}
	
	public boolean isLongPictureId()
	{
		return longPictureId;
	}

	public DataBuffer2 getPayload()
	{
		return payload;
	}

	public void setPictureIdPresent(boolean pictureIdPresent)
	{
		this.pictureIdPresent = pictureIdPresent;
	}

	public void setInterPicture(boolean interPicture)
	{
		this.interPicture = interPicture;
	}

	public void setLayerIndexed(boolean layerIndexed)
	{
		this.layerIndexed = layerIndexed;
	}

	public void setFlexibleMode(boolean flexibleMode)
	{
		this.flexibleMode = flexibleMode;
	}

	public void setScalabilityPresent(boolean value)
	{
		this.scalabilityPresent = value;
	}
	
	public void setLayerId(short layerId)
	{

	}

	public void setBeginOfFrame(boolean beginOfFrame)
	{
		this.beginOfFrame = beginOfFrame;
	}

	public void setEndOfFrame(boolean endOfFrame)
	{
		this.endOfFrame = endOfFrame;
	}
	
	public void setLongPictureId(boolean longPictureId)
	{
		this.longPictureId = longPictureId;
	}

	public void setPayload(DataBuffer2 payload)
	{
		this.payload = payload;
	}

	public DataBuffer2 toPayload()
	{
		// The bytes are written only on the first call, so flag changes made afterwards do not
		// reach later outputs; the packetizer sets E before its only call.
		if (getDescriptorBits() == null)
			writeDescriptor();
		return getDescriptorBits().append(getPayload());
	}
	
	/**
	 * Used by the packetizer, which also sets E. Every other flag stays false, so the header is
	 * the single base byte.
	 */
	public Vp9Descriptor(DataBuffer2 payload, boolean beginOfFrame)
	{
		setPayload(payload);
		setBeginOfFrame(beginOfFrame);
	}
}
