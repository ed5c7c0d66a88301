package media.icelink;

/**
* Implementation of a read buffer.
*/

class ReadBuffer
{

	private byte[] data;

	/**
	* The underlying data buffer.
	*/
	public byte[] getData() { return data; }
	private void setData(byte[] value) { data = value; }

	private int length;

	/**
	* The length of valid data in the <code>Data</code> property buffer.
	*/
	public int getLength() { return length; }
	public void setLength(int value) { length = value; }

	/**
	* Creates an empty read buffer.
	*/
	public ReadBuffer()
	{
		setLength(0);
		setData(new byte[BufferSizes.getReadBufferSize()]);
	}

}
