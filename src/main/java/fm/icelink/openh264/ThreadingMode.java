/*
 * Wraps an int code in fixed private instances; only the default, value 1, is reachable, and
 * EncoderSettings writes it into the native encoder config.
 */
package fm.icelink.openh264;

public class ThreadingMode {

		private ThreadingMode(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private ThreadingMode defaultInstance;

		static public ThreadingMode getDefault() {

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
			new ThreadingMode(0);
			ThreadingMode.defaultInstance = new ThreadingMode(1);
			new ThreadingMode(2);
			new ThreadingMode(3);
			new ThreadingMode(4);
			// The one negative value in the list; like the others, it is built and discarded.
			new ThreadingMode(-1);
		}

	}
