/*
 * Models a=ptime as an integer in milliseconds: parse trims the value before Integer.parseInt, so
 * "20 " gives 20 and a non-numeric value throws NumberFormatException.
 */
package fm.icelink.sdp;

/**
 * An a=ptime attribute: the packet time in milliseconds.
 */
public class PacketTimeAttribute extends SdpAttribute {
	private int packetTime;

	public PacketTimeAttribute(int packetTime) {
		super.setAttributeType(AttributeType.PacketTimeAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.packetTime = packetTime;
	}

	public static PacketTimeAttribute parse(String value) {
		return new PacketTimeAttribute(Integer.parseInt(value.trim()));
	}

	public int getPacketTime() {
		return packetTime;
	}

	@Override
	protected String buildValue() {
		return String.valueOf(packetTime);
	}
}
