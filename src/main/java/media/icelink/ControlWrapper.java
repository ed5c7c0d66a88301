/*
 * Runs start and stop on a ControlState it creates and owns, locking on that object so the two
 * calls never run at once through this wrapper.
 */
package media.icelink;

public class ControlWrapper {
	
	private ControlState monitor;
	
	public ControlWrapper() {
		super();
		
		this.monitor = new ControlState();
	}
	
	public void start() {
		synchronized(this.monitor) {
			this.monitor.start();
		}
	}
	
	public void stop() {
		synchronized(this.monitor) {
			this.monitor.stop();
		}
	}
}
