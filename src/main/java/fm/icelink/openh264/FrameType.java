/*
 * Wraps a char code in fixed private instances; only the default, value 2, is reachable, and
 * SpatialLayerSettings passes it into the native layer config.
 */
package fm.icelink.openh264;

public class FrameType {

		private FrameType(int newValue) {

			// Values built below run from 0 to 10, so the char cast keeps them whole.
			this.setValue((char)newValue);

		}

		private char value;

		static private FrameType defaultInstance;

		static public FrameType getDefault() {

			return defaultInstance;

		}

		private void setValue(char value) {

			this.value = value;

		}

		public char getValue() {

			return this.value;

		}

		// Only the default value is kept; the others are built and discarded.
		static
		{
			new FrameType(0);
			new FrameType(1);
			FrameType.defaultInstance = new FrameType(2);
			new FrameType(3);
			new FrameType(4);
			new FrameType(5);
			new FrameType(6);
			new FrameType(7);
			new FrameType(8);
			new FrameType(9);
			new FrameType(10);
		}

	}
