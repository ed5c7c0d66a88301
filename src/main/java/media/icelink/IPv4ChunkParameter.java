/*
 * Builds and parses an SCTP address parameter of type 5, made of a 2-byte type, a 2-byte length of
 * 8 and then the 4 address bytes.
 */
package media.icelink;

class IPv4ChunkParameter extends SctpParameter {
	private String address;

	public IPv4ChunkParameter(String address)  {
		super.setFlags(5);
		setAddress(address);
	}

	public static byte[] encode(IPv4ChunkParameter parameter) {
		ByteBuilder writer = new ByteBuilder();
		try {
			writer.append(BitSerializer.writeUInt16(5, false));
			writer.append(BitSerializer.writeUInt16(8, false));
			writer.append(AddressConverter.toBytes(parameter.getAddress()));
		}
		catch (Exception e) {
			Log.error("SCTP: could not generate IPv4ChunkParameter");
			// Any exception while building is logged and turned into a null result, so callers
			// must check for null.
			return null;
		}
		return writer.toBytes();
	}

	public static IPv4ChunkParameter decode(byte[] bytes, IntWriter bytesReadWriter) {
		try {
			// The type and length fields are not read; the parameter is taken as a fixed 8 bytes
			// with the address at offset 4.
			bytesReadWriter.setValue(8);
			return new IPv4ChunkParameter(AddressConverter.fromBytes(ByteUtils.copyRange(bytes, 4, 4)));
		}
		catch (Exception e) {
			Log.debug("Could not read IPv4ChunkParameter.");
			bytesReadWriter.setValue(0);
			return null;
		}
	}

	@Override
	public byte[] toBytes() {
		return IPv4ChunkParameter.encode(this);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
