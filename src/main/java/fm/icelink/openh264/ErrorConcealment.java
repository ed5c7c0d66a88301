package fm.icelink.openh264;

/**
 * Enum-like type. getDefault() always returns the same single reachable instance.
 */
public class ErrorConcealment {

		private ErrorConcealment(int newValue) {

			this.apply(newValue);

		}

		static private ErrorConcealment defaultInstance;

		static public ErrorConcealment getDefault() {

			return defaultInstance;

		}

		private void apply(int value) 
		{
		}

		// Only the default value is kept; the other is built and discarded.
		static
		{
			ErrorConcealment.defaultInstance = new ErrorConcealment(0);
			new ErrorConcealment(1);
		}

	}
