package media.icelink;

/** <summary>Exposes the ability to toggle something on and off, and determine whether it's on or off.</summary> */
public interface Toggleable
{
	/** <summary>Sets whether this Toggleable is enabled.</summary> */
	void setEnabled(boolean  value);
	/** <summary>Gets whether this Toggleable is enabled.</summary> */
	boolean isEnabled();
}
