/*
 * Extends Chunk2 with a timeout and a retry count, kept as plain fields with no checks; both start
 * at 0 until set.
 */
package media.icelink;

class SequenceState extends Chunk2 
{   
    private long _timeout;
    private int _retries;
    
    public long getTimeout()
    {
    	return _timeout;
    }
    
    public int getRetries()
    {
    	return _retries;
    }
    
    public void setTimeout(long value)
    {
    	_timeout = value;
    }
    
    public void setRetries(int value)
    {
    	_retries = value;
    }
    
    public SequenceState()
    {
    	super();
    }
    
}
