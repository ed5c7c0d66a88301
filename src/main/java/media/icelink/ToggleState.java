/*
 * Holds an enabled flag plus pending and locked flags, and reports active only while pending is
 * set and locked is not.
 */
package media.icelink;

class ToggleState {

	
	private boolean enabled;
	public boolean isEnabled() {
		return enabled;
	}
	
	private boolean locked = false;
	
	private boolean pending = false;
	public boolean isActive() {
		return pending && !locked;
	}
	
	void setEnabled(boolean value) {
		enabled = value;
	}
	
	public ToggleState(boolean enabled) {

		setEnabled(enabled);
	}
	
	void onStateChanged(boolean isActive) {


	}
	
	public void updatePending(boolean active) {
		

		// pending takes the value of active only while it is already set and not locked; otherwise
		// it is cleared.
		if (locked || !pending) {
		    pending = false;
		}
		else {
		    pending = active;
		}
	}
}
