package fm.icelink.openh264;

/**
 * Enum-like type. Only the default, 0, is reachable, and EncoderSettings writes it into the native
 * usageType.
 */
public class UsageType {

		private UsageType(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private UsageType defaultInstance;

		static public UsageType getDefault() {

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
			UsageType.defaultInstance = new UsageType(0);
			new UsageType(1);
			new UsageType(2);
			new UsageType(3);
			new UsageType(6);
		}

	}
