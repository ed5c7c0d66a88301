/*
 * Groups a track configuration with its array of track buffers; both are fixed at construction
 * because the setters are private, and the array is stored as passed, not copied.
 */
package media.icelink;

class TrackHolder {
	
	private TrackConfig config;
	/**
	* Gets the track config.
	*/
	public TrackConfig getConfig() {
		return config;
	}
	private void setConfig(TrackConfig value) {
		config = value;
	}
	
	private TrackBuffer [] buffers;
	/**
	* Gets the buffers.
	*/
	public TrackBuffer [] getBuffers() {
		return buffers;
	}
	private void setBuffers(TrackBuffer [] value) {
		buffers = value;
	}
	
	public TrackHolder(TrackBuffer [] buffers, TrackConfig config) {
		super();

		setBuffers(buffers);
		setConfig(config);
	}
}
