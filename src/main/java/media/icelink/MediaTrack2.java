package media.icelink;

/**
 * Represents a media track.
 */
public interface MediaTrack2 {
	/**
	 * The track description.
	 */
	void setDescription(Timeout value);
	/**
	 * Whether or not the track is active.
	 */
	boolean isActive();
	/**
	 * The track name.
	 */
	String getName();
	/**
	 * The track identifier.
	 */
	String getId();
	/**
	 * The media type of the track.
	 */
	MediaKind getType();
	/**
	 * The track encodings.
	 */
	TimedNode[] getEncodings();
	/**
	 * Whether or not the track is active.
	 */
	void setActive(boolean value);
	/**
	 * Fires when the track is ready.
	 */
	void onReady(Handler2<Timeout> handler);
}
