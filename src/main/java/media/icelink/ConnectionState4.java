/*
 * Holds a data buffer together with its RTP header and a start and end time. The setters store
 * values as given, with no checks and no ordering rule between the two times.
 */
package media.icelink;

class ConnectionState4
{
    private DataBuffer2 buffer;

    public DataBuffer2 getBuffer()
    {
        return buffer;
    }

	private RtpHeader header;

    public RtpHeader getHeader()
    {
        return header;
    }

	/**
	 * Stays zero until setStartTime is called, and the same goes for endTime.
	 */
	private long startTime;

    public long getStartTime()
    {
        return startTime;
    }

	private long endTime;

    public long getEndTime()
    {
        return endTime;
    }

    public void setBuffer(DataBuffer2 value)
    {
        buffer = value;
    }

    public void setHeader(RtpHeader value)
    {
        header = value;
    }

    public void setStartTime(long value)
    {
        startTime = value;
    }

    public void setEndTime(long value)
    {
        endTime = value;
    }

	public ConnectionState4()
	{
	}
}
