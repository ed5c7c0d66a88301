package media.icelink;

/**
 * Base class for settings objects.
 */
public abstract class SettingsBase<TConfig extends SettingsBase<TConfig>> {
	/**
	 * Set only by the constructor. The setter is private, so subclasses cannot change it later.
	 */
	private int value;

	/**
	 * The internal value.
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * Sets the internal value.
	 * @param value The value.
	 */
	private void setValue(int value) {
		this.value = value;
	}

	/**
	 * Creates a settings object.
	 * @param value The value.
	 */
	public SettingsBase(int value) {
		this.setValue(value);
	}
}
