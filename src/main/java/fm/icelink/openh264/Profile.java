/*
 * Wraps an int code in fixed private instances; only the default, value 66, is reachable, and
 * SpatialLayerSettings writes it into the native layer config, which already starts with that same
 * profile.
 */
package fm.icelink.openh264;

public class Profile {

		private Profile(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private Profile defaultInstance;

		static public Profile getDefault() {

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
			new Profile(0);
			Profile.defaultInstance = new Profile(66);
			new Profile(77);
			new Profile(88);
			new Profile(100);
			new Profile(110);
			new Profile(122);
			new Profile(144);
			new Profile(244);
			new Profile(83);
			new Profile(86);
		}

	}
