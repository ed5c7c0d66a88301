/*
 * Wraps a char code in fixed private instances; only the default, value 2, is reachable, and
 * SpatialLayerSettings passes it to the native layer config, whose matching char field reads '\0'
 * until then.
 */
package fm.icelink.openh264;

public class LoopFilterMode {

		private LoopFilterMode(int newValue) {

			// Every value built below lies between 0 and 16, so the char cast loses nothing.
			this.setValue((char)newValue);

		}

		private char value;

		static private LoopFilterMode defaultInstance;

		static public LoopFilterMode getDefault() {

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
			new LoopFilterMode(0);
			new LoopFilterMode(1);
			LoopFilterMode.defaultInstance = new LoopFilterMode(2);
			new LoopFilterMode(3);
			new LoopFilterMode(4);
			new LoopFilterMode(5);
			new LoopFilterMode(6);
			new LoopFilterMode(7);
			new LoopFilterMode(8);
			new LoopFilterMode(9);
			new LoopFilterMode(10);
			new LoopFilterMode(11);
			new LoopFilterMode(12);
			new LoopFilterMode(13);
			new LoopFilterMode(14);
			new LoopFilterMode(15);
			new LoopFilterMode(16);
		}

	}
