package media.icelink;

/**
* Represents a circular buffer.
*/

public class CircularBuffer
{

	private int _limit;

	/**
	* The number of bytes that must be written before data can be read.
	*/
	public int getLimit() { return _limit; }
	private void setLimit(int value) { _limit = value; }

	private DataBuffer2 _storage;

	/**
	* The capacity of the buffer.
	*/
	public int getCapacity()
	{
		return _storage.getLength();
	}

	private boolean _overwrite;

	/**
	* Whether oldest data gets overwritten off the end of the
	* buffer.
	*/
	public boolean isOverwrite() { return _overwrite; }
	private void setOverwrite(boolean value) { _overwrite = value; }

	private int _readPosition;

	/**
	* Read position of buffer.
	*/
	public int getReadPosition() { return _readPosition; }
	private void setReadPosition(int value) { _readPosition = value; }

	private int _writePosition;

	/**
	* Write position of buffer.
	*/
	public int getWritePosition() { return _writePosition; }
	private void setWritePosition(int value) { _writePosition = value; }

	private boolean _full = false;

	/**
	* Creates an instance of the <code>CircularBuffer</code> class.
	* @param capacity The buffer capacity, in bytes.
	* @param limit The buffer initial threshold, in bytes.
	* @param overwrite Whether to overwrite the oldest data in the buffer if the
	* buffer capacity is exceeded.
	*/
	public CircularBuffer(int capacity, int limit, boolean overwrite)
	{
		if (capacity <= 0)
		{
			throw new RuntimeException(new Exception("Cannot create a circular buffer with no length."));
		}

		_storage = DataBuffer2.allocate(capacity, overwrite);

		setReadPosition(0);
		setWritePosition(getLimit());
		setLimit(limit);
		setOverwrite(overwrite);
	}

	/**
	* Reads and clears the given number of bytes, or returns null if more than the capacity is requested.
	*/
	public DataBuffer2 read(int length)
	{
		if (length > getCapacity())
		{
			return null;
		}

		DataBuffer2 output = DataBuffer2.allocate(length, isOverwrite());

		if (_full)
		{
			if (getReadPosition() + length <= getCapacity())
			{
				output.copyFrom(_storage.slice(getReadPosition(), length), 0);
				_storage.fillRange((byte)0, getReadPosition(), length);
			}
			else
			{
				int length1 = _storage.getLength() - getReadPosition();
				int length2 = length - length1;

				output.copyFrom(_storage.slice(getReadPosition(), length1), 0);
				output.copyFrom(_storage.slice(0, length2), length1);
				_storage.fillRange((byte)0, getReadPosition(), length1);
				_storage.fillRange((byte)0, 0, length2);
			}
			setReadPosition((getReadPosition() + length) % getCapacity());
		}

		return output;
	}

	/**
	* Writes data into the buffer, wrapping around at the end.
	*/
	public void write(DataBuffer2 input)
	{
		int length;

		for (int i = 0; i < input.getLength(); i += length)
		{
			if (input.getLength() - i < getCapacity() - getWritePosition())
			{
				length = input.getLength() - i;
			}
			else
			{
				length = getCapacity() - getWritePosition();
			}

			_storage.copyFrom(input.slice(i, length), getWritePosition());

			setWritePosition((getWritePosition() + length) % getCapacity());
		}

		if (!_full && getWritePosition() >= getReadPosition() + getLimit())
		{
			_full = true;
		}
	}

}
