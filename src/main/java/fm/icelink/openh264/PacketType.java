/*
 * Wraps an int code in fixed private instances; only the default, value 0, is reachable, and
 * SpatialLayerSettings writes it into the native layer config through setPacketType.
 */
package fm.icelink.openh264;

public class PacketType {

		private PacketType(int newValue) {

			this.setValue(newValue);

		}

		private int value;

		static private PacketType defaultInstance;

		static public PacketType getDefault() {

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
			PacketType.defaultInstance = new PacketType(0);
			new PacketType(1);
			new PacketType(2);
			new PacketType(3);
			new PacketType(4);
			new PacketType(5);
			new PacketType(6);
			new PacketType(7);
			new PacketType(8);
			new PacketType(9);
			new PacketType(10);
			new PacketType(11);
			new PacketType(12);
			new PacketType(13);
			// The values jump from 13 to 255 here; like the others, this one is built and
			// discarded.
			new PacketType(255);
		}

	}
