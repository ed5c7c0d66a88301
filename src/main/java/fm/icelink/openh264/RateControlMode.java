/*
 * Two instances are reachable here: disabled with value 0 and enabled with value 1.
 * EncoderSettings starts with enabled, and H264Encoder compares its stored settings against both.
 */
package fm.icelink.openh264;

public class RateControlMode {

		private RateControlMode(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private RateControlMode disabledInstance;

		static private RateControlMode enabledInstance;

		static public RateControlMode getDisabled() {

			return disabledInstance;

		}

		static public RateControlMode getEnabled() {

			return enabledInstance;

		}

		private void setValue(int value) {

			this.value = value;

		}

		public int getValue() {

			return this.value;

		}

		static
		{
			RateControlMode.disabledInstance = new RateControlMode(0);
			RateControlMode.enabledInstance = new RateControlMode(1);
			// Value 2 is built but kept nowhere, so callers can choose only 0 or 1.
			new RateControlMode(2);
		}

	}
