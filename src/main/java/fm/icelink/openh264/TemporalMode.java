package fm.icelink.openh264;

/**
 * Enum-like type. Only the default, 0, is reachable, and it matches the native config's initial
 * temporalMode.
 */
public class TemporalMode {

		private TemporalMode(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private TemporalMode defaultInstance;

		static public TemporalMode getDefault() {

			return defaultInstance;

		}

		private void setValue(int value) {

			this.value = value;

		}

		public int getValue() {

			return this.value;

		}

		// Only the default value is kept; the others are built and discarded.
		static
		{
			TemporalMode.defaultInstance = new TemporalMode(0);
			new TemporalMode(1);
			new TemporalMode(2);
		}

	}
