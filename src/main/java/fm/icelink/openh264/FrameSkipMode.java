package fm.icelink.openh264;

/**
 * Enum-like type. The reachable default holds 3, which ends up in the native layer's frameSkip2.
 */
public class FrameSkipMode {

		private FrameSkipMode(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private FrameSkipMode defaultInstance;

		static public FrameSkipMode getDefault() {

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
			new FrameSkipMode(0);
			new FrameSkipMode(1);
			new FrameSkipMode(2);
			FrameSkipMode.defaultInstance = new FrameSkipMode(3);
			new FrameSkipMode(4);
		}

	}
