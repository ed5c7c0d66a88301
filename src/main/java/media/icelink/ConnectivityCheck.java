/*
 * Mutable record for one STUN connectivity check: the request's TimeSource, a sent flag, a
 * candidate, a timestamp and the StunMessage response. Fields start as null, false or 0 and change
 * only through the setters.
 */
package media.icelink;

import fm.icelink.stun.StunMessage;

class ConnectivityCheck {

	private TimeSource request;
	public TimeSource getRequest()
	{
		return request;
	}
	public void setRequest(TimeSource value)
	{
		request = value;
	}

	private boolean sent;
	public boolean isSent()
	{
		return sent;
	}
	public void setSent(boolean value)
	{
		sent = value;
	}

	private Candidate candidate;
	public Candidate getCandidate()
	{
		return candidate;
	}
	void setCandidate(Candidate value)
	{
		candidate = value;
	}

	private long timestamp;
	public long getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(long value)
	{
		timestamp = value;
	}

	private StunMessage response;
	public StunMessage getResponse()
	{
		return response;
	}
	/**
	 * Package-private, like setCandidate, so only code in media.icelink can attach the response.
	 */
	void setResponse(StunMessage value)
	{
		response = value;
	}

	public ConnectivityCheck()
	{
	}
}
