package media.icelink;

/** Holds a track index, a key-frame flag, a label and a timestamp. */
public abstract class MediaSample
{

/**
 * Initializes a new instance of the MediaSample class.
 */
public MediaSample()
{
	// Unset fields start as -1 for timestamp and track index, null for the label and false for the
	// key-frame flag.
	setLabel(null);
	setTimestamp(-1);
	setKeyFrame(false);
	setTrackIndex(-1);
}

private int trackIndex;
/**
 * Gets the track index.
 *
 * @return The track index.
 */
public int getTrackIndex()
{
	return this.trackIndex;
}
/**
 * Sets the track index.
 *
 * @param value The track index.
 */
public void setTrackIndex(int value)
{
	this.trackIndex = value;
}

private boolean keyFrame;
/**
 * Gets whether this sample is a key frame.
 *
 * @return Whether this sample is a key frame.
 */
public boolean isKeyFrame()
{
	return this.keyFrame;
}
/**
 * Sets whether this is a key frame.
 *
 * @param value Whether this sample is a key frame.
 */
public void setKeyFrame(boolean value)
{
	this.keyFrame = value;
}

/**
 * Label and timestamp can be set only from within this package, because their setters are
 * package-private.
 */
private String label;
/**
 * Gets the sample label.
 *
 * @return The sample label.
 */
public String getLabel()
{
	return this.label;
}
/**
 * Sets the sample label.
 *
 * @param value The sample label.
 */
void setLabel(String value)
{
	this.label = value;
}

private long timestamp;
/**
 * Gets the timestamp.
 *
 * @return The timestamp.
 */
public long getTimestamp()
{
	return this.timestamp;
}
/**
 * Sets the timestamp.
 *
 * @param value The timestamp.
 */
void setTimestamp(long value)
{
	this.timestamp = value;
}


}
