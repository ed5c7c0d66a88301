package media.icelink;

/**
* Represents a subset of another data buffer.
*/
public class DataBufferSubset extends DataBuffer2 {

	private DataBuffer2 source;
	private void setSource(DataBuffer2 value) {
		source = value;
	}
	/**
	* Gets the source buffer.
	*/
	public DataBuffer2 getSource() {
		return source;
	}
	
	DataBufferSubset(DataBuffer2 source, int offset, int length) {
		// No backing array is passed; bytes are read from the source buffer.
		super(null, offset, length, source.isLittleEndian());
		setSource(source);
	}
	
	/**
	* Returns a subset of this object.
	*/
	@Override
	public DataBuffer2 slice(int offset) {
		// Offsets are relative to this subset and are mapped onto the source. Example: subset
		// offset 10, length 50, slice(5) gives source.slice(15, 45).
		return getSource().slice(super.getOffset() + offset, super.getLength() - offset);
	}
	
	/**
	* Returns a subset of this object (fragment).
	*/
	@Override
	public DataBuffer2 slice(int offset, int length) {
		// The length is used as given and is not limited to the end of this subset.
		return getSource().slice(offset + super.getOffset(), length);
	}
	
	/**
	* Appends a buffer to this object.
	*/
	@Override
	public DataBuffer2 append(DataBuffer2 buffer) {
		// A subset shares the source's array, so it cannot grow in either direction.
		throw new RuntimeException(new Exception("Cannot append to a DataBuffer subset."));
	}
	
	/**
	* Prepends a buffer to this object.
	*/
	@Override
	public DataBuffer2 prepend(DataBuffer2 buffer) {
		throw new RuntimeException(new Exception("Cannot prepend to a DataBuffer subset."));
	}

	/**
	* Passes the call on to the source buffer.
	*/
	@Override
	public DataBuffer2 asBuffer() {

		// Route up
		getSource().asBuffer();

		// Just return this
		return this;

	}

	/**
	* Gets the byte array of the source buffer.
	*/
	@Override
	public byte [] getBuffer() {
		return getSource().getBuffer();
	}

	/**
	* Indicates whether or not the underlying buffer is pooled.
	*/
	@Override
	public boolean isPooled() {
		return getSource().isPooled();
	}

	/**
	* Passes the call on to the source buffer.
	*/
	@Override
	public DataBuffer2 compact() {

		// Route up
		getSource().compact();

		// Just return this
		return this;

	}
}
