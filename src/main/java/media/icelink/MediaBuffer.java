package media.icelink;

/**
	 * A buffer containing data for a specific media stream over a particular period of time.
	 */
	public abstract class MediaBuffer<TFormat extends FormatBase<TFormat>, TBuffer extends MediaBuffer<TFormat, TBuffer>> extends BaseElement{

		/**
		* Instantiates an object which represents a media buffer.
		* @param buffer The buffer which contains data for a particular media stream.
		* @param format The format of this media buffer.
		*/
		protected MediaBuffer(DataBuffer2 buffer, TFormat format)
		{
			// Both setters throw on null, so a buffer built this way always has buffers and a
			// format.
			this.setBuffer(buffer);
			this.setFormat(format);
		}
		/**
		* Instantiates an object which represents a media buffer.	
		* @param buffers An array of data buffers which contain data for a particular media stream.
		* @param format The format of this media buffer.
		*/
		protected MediaBuffer(DataBuffer2[] buffers, TFormat format)
		{
			this.setBuffers(buffers);
			this.setFormat(format);
		}
		/**
		 * Leaves buffers and format null. They must be set before methods that iterate buffers,
		 * such as getTotalLength, which throw on null.
		 */
		protected MediaBuffer()
		{

		}

		/**
		* The first buffer.
		*/
		public DataBuffer2 getFirstBuffer()
		{
			return CommonUtils.firstOrNull(this.getBuffers());
		}

		/**
		* A collection of buffers that contain data for a particular media stream.
		*/
		public DataBuffer2[] getBuffers(){return buffers;}

		/**
		 * <c>true</c> if this buffer is valid; otherwise, <c>false</c>.
		 */
		public abstract boolean isValid();

		/**
		* The format of this media buffer.
		*/
		public TFormat getFormat(){return this.format;}

		/**
		 * <c>true</c> if this buffer is pooled; otherwise, <c>false</c>.
		 */
		boolean isPooled()
		{
			return false;
		}

		/**
		 * The channels associated with this media buffer.
		 */
		public RtpHeader[] getChannels(){return this.channels;}

		/**
		 * The first channel associated with this media buffer.
		 */
		public RtpHeader getFirstChannel()
		{
			return CommonUtils.firstOrNull(this.getChannels());
		}

		/**
		 * The timestamp associated with this media buffer.
		 */
		public long getFirstTimestamp()
		{
			if (this.getTimestamps() == null)
			{
				// -1 signals that no timestamps have been set.
				return -1;
			}
			else
			{
				return this.getTimestamps()[0];
			}
		}


		/**
		 * Set the data buffer for this MediaBuffer. 
		 * @param value A single data buffer.
		 */
		public void setBuffer(DataBuffer2 value)
		{
			if(value == null)
			{
				throw new RuntimeException(new Exception("Data buffer cannot be null."));
			}

			// Wraps the single buffer so every reader deals with an array.
			this.buffers = new DataBuffer2[] {value};
		}
		/**
		 * Sets data buffers for this MediaBuffer. 
		 */
		public void setBuffers(DataBuffer2[] value){
			if(value == null)
			{
				throw new RuntimeException(new Exception("Data buffers cannot be null."));
			}

			this.buffers = value;
		}

		/**
		 * Sets the media format for this MediaBuffer. 
		 * @param value
		 */
		public void setFormat(TFormat value){
			if(value == null)
			{
				throw new RuntimeException(new Exception("Format cannot be null."));
			}

			this.format = value;
		}

		/**
		 * Sets a single packet as associated with this media buffer.
		 * @param value The packet.
		 */
		public void setChannel(RtpHeader value)
		{
			// A null packet clears the channels rather than storing an array with a null entry.
			this.setChannels(value == null ? null : new RtpHeader[] { value });
		}
		/**
		 * Sets the packets associated with this media buffer.
		 * @param value The packets.
		 */
		public void setChannels(RtpHeader[] value)
		{
			this.channels = value;
		}

		/**
		 * The timestamp associated with this media buffer (the first one), -1 when none is set.
		 */
		private long extendedSequenceNumber = -1;

		/**
		 * The RTP sequence number of the buffer's packet, extended by its rollovers.
		 */
		public long getExtendedSequenceNumber(){return this.extendedSequenceNumber;}
		public void setExtendedSequenceNumber(long value){this.extendedSequenceNumber = value;}

		public long getTimestamp()
		{
			return this.getFirstTimestamp();
		}

		/**
		 * Sets a single timestamp to be associated with this media buffer.
		 * @param value The timestamp.
		 */
		public void setTimestamp(long value)
		{
			this.setTimestamps(new long[] { value });
		}
		/**
		 * Sets the timestamps to be associated with this media buffer.
		 * @param value The timestamps.
		 */
		public void setTimestamps(long[] value)
		{
			this.timestamps = value;
		}

		/**
		 * Marks media buffer as read only.
		 * @param value <c>true</c> to mark as read only; otherwise, <c>false</c>.
		 */
		public void setReadOnly(boolean value)
		{

		}

		private DataBuffer2[] buffers;
		private TFormat format;
		private RtpHeader[] channels;
		private long[] timestamps;

		/**
		 * Pins all buffers associated with this media buffer.
		 * @return Returns itself.
		 */
		@SuppressWarnings("unchecked")
		public TBuffer pinBuffers()
		{
			DataBuffer2[] buffers = this.getBuffers();

			for (DataBuffer2 buffer : buffers)
			{
				// The call is made for its pinning effect; the returned pointer is not kept.
				buffer.compact();
			}

			// This cast holds only when the subclass passes its own type as TBuffer.
			return (TBuffer) this;
		}
		/**
		 * Unpins all buffers associated with this media buffer.
		 * @return This object reference, for chaining purposes.
		 */
		@SuppressWarnings("unchecked")
		public TBuffer unpinBuffers()
		{
			DataBuffer2[] buffers = this.getBuffers();

			for (DataBuffer2 buffer : buffers)
			{
				buffer.release();
			}

			return (TBuffer) this;
		}

		/**
		 * Mutes this media buffer: every data byte becomes 0 (silence for PCM).
		 */
		public void mute()
		{
			for (DataBuffer2 buffer : this.getBuffers())
			{
				buffer.fill((byte) 0);
			}
		}

		protected abstract TBuffer createEmpty();
		/**
		 * The total length of all buffers contained within this media buffer.
		 */
		public int getTotalLength()
		{
			int totalLength = 0;

			for (DataBuffer2 buffer : this.getBuffers())
			{
				totalLength += buffer.getLength();
			}

			return totalLength;
		}

		/**
		 * The text label associated with this media buffer.
		 */
		public String getLabel(){return this.label;}
		/**
		 * The text label associated with this media buffer.
		 * @param value The text label.
		 */
		public void setLabel(String value){this.label = value;}
		private String label;
		/**
		 * Clones the current media buffer.
		 * @return The cloned media buffer.
		 */
		@Override public TBuffer clone()
		{
			TBuffer mediaBuffer = this.createEmpty();

			// The buffer and timestamp arrays are shared with the clone, not copied. Channels and
			// format are cloned, null channel entries stay null, and the label is not carried
			// over.
			mediaBuffer.setBuffers(this.getBuffers());
			mediaBuffer.setTimestamps(this.getTimestamps());

			if (this.getChannels() != null)
			{
				mediaBuffer.setChannels(new RtpHeader[ArrayLengths.objectArrayLength(this.getChannels())]);

				for (int i = 0; i < ArrayLengths.objectArrayLength(mediaBuffer.getChannels()); i++)
				{
					if (this.getChannels()[i] != null)
					{
						mediaBuffer.getChannels()[i] = this.getChannels()[i].clone();
					}
				}
			}

			mediaBuffer.setFormat(this.getFormat().clone());

			return mediaBuffer;
		}
		/**
		 * The timestamps associated with this media buffer.
		 */
		public long[] getTimestamps(){return this.timestamps;}
		/**
		 * The first channel ID associated with this media buffer.
		 */
		public int getFirstChannelId()
		{
			int[] channelIds = this.getChannelIds();
			// -1 when no channels are set.
			return channelIds == null ? -1 : channelIds[0];
		}

		/**
		 * The channel IDs associated with this media buffer.
		 */
		public int[] getChannelIds()
		{
			RtpHeader[] channels = this.getChannels();
			if (channels == null)
			{
				return null;
			}

			int[] channelIds = new int[ArrayLengths.objectArrayLength(channels)];
			for (int i = 0; i < ArrayLengths.intArrayLength(channelIds); i++)
			{
				// A channel's ID is its packet sequence number, and a null entry gives -1.
				channelIds[i] = channels[i] == null ? -1 : channels[i].getSequenceNumber();
			}

			return channelIds;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public String toString()
		{
			return this.getFormat().toString();
		}
	 }
