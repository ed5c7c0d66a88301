package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
	 * Describes the type of SDP description.
	 */
	public enum DescriptionType
	{
		/**
		 * Represents an SDP offer.
		 */
		Offer(1),
		/**
		 * Represents an SDP answer.
		 */
		Answer(2);

		/**
		 * Maps each integer code back to its constant. It is filled once, when the enum is
		 * initialised.
		 */
		private static final Map<Integer, DescriptionType> valueLookup = new HashMap<Integer, DescriptionType>();
		static {
			for (DescriptionType val : EnumSet.allOf(DescriptionType.class)) {
				valueLookup.put(val.getValue(), val);
			}
		}

		private final int value;
		public int getValue() {
			return value;
		}

		private DescriptionType(int value) {
			this.value = value;
		}
	}
