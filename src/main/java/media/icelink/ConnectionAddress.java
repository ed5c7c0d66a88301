/*
 * Converts between a raw byte value and a prefixed byte form carried as an Asn1Utf8String
 * attribute. toBytes puts a leading byte of 4 before a non-empty value and gives the shared
 * single-byte default for a null or empty value. parse strips that leading byte again.
 */
package media.icelink;

class ConnectionAddress {

	 /**
	  * Encoded form of an absent or empty value; parse turns it back into an instance whose value
	  * is null.
	  */
	 private static byte[] defaultValue = new byte[] { ByteUtils.toByte(0) };

	private byte[] value;

	 public ConnectionAddress() {
		 this.value = null;
	 }

	public byte[] getValue() {
		 return this.value;
	 }

	public void setValue(byte[] value) {
		 this.value = value;
	 }

	public static ConnectionAddress parse(byte[] buffer) {
		 if (buffer == null) { return null; }
		 ConnectionAddress instance = new ConnectionAddress();
		 // A value is kept only when the input is not the default and its first byte is 4, and it
		 // is copied from index 1 on. Any other non-null input yields an instance with a null
		 // value, and a null input yields null.
		 if (!ByteUtils.arraysEqual((buffer), (defaultValue)) && ArrayLengths.byteArrayLength(buffer) > 0 && buffer[0] == 4) {
			 (instance).setValue(ByteUtils.copyFrom((buffer), (1)));
		 }
		 return instance;
	 }

	public Asn1Utf8String toPayload() { return new Asn1Utf8String(this.toBytes()); }

	public static ConnectionAddress fromAttribute(Asn1Element attribute) {
		 Asn1Utf8String utf8 = Collections2.tryCast(attribute, Asn1Utf8String.class);
		 if (utf8 == null) {
			 return null;
		 }
		 return ConnectionAddress.parse(utf8.getBytes());
	}

	/**
	 * For value {7, 9} the result is {4, 7, 9}. A null or empty value returns the static default
	 * array itself, not a copy.
	 */
	public byte[] toBytes() {
		 byte[] data = this.getValue();
		 if (data == null || ArrayLengths.byteArrayLength(data) == 0) {
			 return defaultValue;
		 }
		 byte[] buffer = new byte[ArrayLengths.byteArrayLength(data) + 1];
		 buffer[0] = 4;
		 ByteUtils.copy((data), (0), (buffer), (1), ArrayLengths.byteArrayLength(data));
		 return buffer;
	 }

	 public ConnectionAddress(byte[] value) {
		 this.value = null;
		 this.setValue(value);
	 }

}
