package fm.icelink.openh264;

/**
 * Enum-like type. getDefault() always returns the same single reachable instance.
 */
public class DecodeFlags {

		private DecodeFlags(int newValue) {

			this.apply(newValue);

		}

		static private DecodeFlags defaultInstance;

		static public DecodeFlags getDefault() {

			return defaultInstance;

		}

		private void apply(int value) 
		{
		}

		// Only the default value is kept; the others are built and discarded.
		static
		{
			DecodeFlags.defaultInstance = new DecodeFlags(0);
			new DecodeFlags(1);
			new DecodeFlags(2);
			new DecodeFlags(3);
			new DecodeFlags(4);
			new DecodeFlags(5);
			new DecodeFlags(6);
			new DecodeFlags(7);
		}

	}
