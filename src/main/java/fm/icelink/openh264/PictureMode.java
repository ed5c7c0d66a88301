/*
 * Wraps a char code in fixed private instances; only the default, value 5, is reachable, and
 * SpatialLayerSettings passes it to the native layer config.
 */
package fm.icelink.openh264;

public class PictureMode {

		private PictureMode(int newValue) {

			// Values built below run from 0 to 6, so the cast keeps them whole.
			this.setValue((char)newValue);

		}

		private char value;

		static private PictureMode defaultInstance;

		static public PictureMode getDefault() {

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
			new PictureMode(0);
			new PictureMode(1);
			new PictureMode(2);
			new PictureMode(3);
			new PictureMode(4);
			PictureMode.defaultInstance = new PictureMode(5);
			new PictureMode(6);
		}

	}
