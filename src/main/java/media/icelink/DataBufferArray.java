package media.icelink;

/**
	 * Represents an array of data buffers.
	 */
	public class DataBufferArray extends PayloadFeedbackPacket implements TimedAttachment
	{
		/**
		 * Instantiates an object which represents an array of data buffers.
		 * @param payloadSize The maximum number of bytes required to store the payload.
		 */
		public DataBufferArray(int payloadSize)
		{
			this(new DataBufferItem(payloadSize));
		}
		/**
		 * Instantiates an object which represents an array with a single data buffer.
		 * @param item A data buffer item in the array.
		 */
		public DataBufferArray(DataBufferItem item)
		{
			// A null item gives a null items array rather than an array that holds null.
			this(item == null ? null : new DataBufferItem[] { item });
		}
		/**
		 * Instantiates an object which represents an array of data buffers.
		 * @param items The data buffer items in the array.
		 */
		public DataBufferArray(DataBufferItem[] items)
		{			
			// Storage is the minimum buffer length plus an array header plus one item slot per
			// item.
			super(DataBufferArray.headerSize(), DataBuffer2.allocate(DataBuffer.getMinLength() + RtcpHeader.getHeaderLength() + (ArrayLengths.objectArrayLength(items) * DataBufferItem.getSize())));
			
			this.setItems(new DataBufferItem[ArrayLengths.objectArrayLength(items)]);

			int currentOffset = 0;
		
			// Copies each source buffer into consecutive payload slices. For example, lengths 10
			// and 20 land at offsets 0 and 10.
			for(int i = 0; i < ArrayLengths.objectArrayLength(items); i += 1)
			{
				int bufferLength = items[i].getBuffer().getLength();
				this.getItems()[i] = new DataBufferItem(this.getPayloadBuffer().slice(currentOffset, bufferLength));
				this.getItems()[i].getBuffer().copyFrom(items[i].getBuffer(), 0);
				currentOffset += bufferLength;					
			}
		}
		/**
		 * Instantiates an object which represents a data buffer array.
		 * @param buffer A buffer which contains the data buffer array data.
		 */
		public DataBufferArray(DataBuffer2 buffer)
		{
			super(DataBufferArray.headerSize(), buffer);

			// Integer division drops a trailing partial item. For example, 25 payload bytes with
			// an item size of 8 give 3 items.
			int itemCount = super.getPayloadBuffer().getLength() / DataBufferItem.getSize();
			this.setItems(new DataBufferItem[itemCount]);

			// These offsets index the whole buffer, starting after the minimum length and array
			// header, not the payload slice.
			int currentOffset = DataBuffer.getMinLength() + RtcpHeader.getHeaderLength();
			for(int i = 0; i < itemCount; i += 1)
			{
				this.getItems()[i] = new DataBufferItem(buffer.slice(currentOffset, DataBufferItem.getSize()));				
				currentOffset += DataBufferItem.getSize();
			}
		}

		public static int headerSize()
		{	        
			int headerSize = 4;

	        return headerSize;
		}

		/**
		 * Gets the first item in the array.
		 */
		public DataBufferItem getFirstItem()
		{
			return CommonUtils.firstOrNull(this.getItems());
		}

		/**
		 * Data buffer items in the array.
		 */
		public DataBufferItem[] getItems()
		{
			// Never returns null, and setItems likewise replaces null with an empty array.
			return this.items == null ? new DataBufferItem[0] : this.items;
		}
		/**
		 * Data buffer items in the array.
		 * @param value Data buffer items in the array.
		 */
		public void setItems(DataBufferItem[] value)
		{
			 this.items = value == null ? new DataBufferItem[0] : value;
		}
		private DataBufferItem[] items;

		/** The time of the frame that the request is about; 0 until set. */
		public long getTimestamp() { return timestamp; }
		public void setTimestamp(long value) { timestamp = value; }
		private long timestamp;
	}
