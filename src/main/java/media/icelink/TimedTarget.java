/*
 * A DataBuffer that also carries a timeout and a VideoEventType target, which stay 0 and null
 * until set.
 */
package media.icelink;

class TimedTarget extends DataBuffer {

 // Properties

public TimedTarget() {
}

 
private long timeout;

 public long getTimeout()
{
			return timeout;
		}
 
private VideoEventType target;

 public VideoEventType getTarget()
{
			return target;
		}
public void setTimeout(long value)
{
			timeout = value;
		}
public void setTarget(VideoEventType value)
{
			target = value;
		}

}
