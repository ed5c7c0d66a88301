/*
 * Wraps a char code in a fixed set of private instances; only the default, value 2, is reachable,
 * and SpatialLayerSettings copies that value into the native layer config.
 */
package fm.icelink.openh264;

public class ComplexityLevel {

		private ComplexityLevel(int newValue) {

			// The int is narrowed to char; every value built below lies between 0 and 11, so the
			// cast loses nothing.
			this.setValue((char)newValue);

		}

		private char value;

		static private ComplexityLevel defaultInstance;

		static public ComplexityLevel getDefault() {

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
			new ComplexityLevel(0);
			new ComplexityLevel(1);
			ComplexityLevel.defaultInstance = new ComplexityLevel(2);
			new ComplexityLevel(3);
			new ComplexityLevel(4);
			new ComplexityLevel(5);
			new ComplexityLevel(6);
			new ComplexityLevel(7);
			new ComplexityLevel(8);
			new ComplexityLevel(9);
			new ComplexityLevel(10);
			new ComplexityLevel(11);
		}

	}
