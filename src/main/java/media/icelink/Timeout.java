/*
 * Object built from a delay value that it passes to setDelay.
 */
package media.icelink;

public class Timeout {		
	
	
	public void setDelay(long value) {
		
	}
	
	
	public Timeout(long delay) {
					
		setDelay(delay);
	}
	
	
	static {
		Log.getLoggerFor(Timeout.class);
	}
}
