/*
 * Wraps an int code in fixed private instances; only the default, value 31, is reachable, and
 * SpatialLayerSettings writes it into the native layer config, replacing the 0 that config starts
 * with.
 */
package fm.icelink.openh264;

public class Level {

		private Level(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private Level defaultInstance;

		static public Level getDefault() {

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
			new Level(0);
			new Level(10);
			new Level(9);
			new Level(11);
			new Level(12);
			new Level(13);
			new Level(20);
			new Level(21);
			new Level(22);
			new Level(30);
			Level.defaultInstance = new Level(31);
			new Level(32);
			new Level(40);
			new Level(41);
			new Level(42);
			new Level(50);
			new Level(51);
			new Level(52);
		}

	}
