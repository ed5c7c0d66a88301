/*
 * Holds an ASN.1 element's content as a hex string. Byte input is hex-encoded on the way in, and
 * getBytes and getContent decode that same string back to bytes. A value given to setValue or the
 * String constructor must therefore already be hex for those calls to work.
 */
package media.icelink;

class Asn1Utf8String extends Asn1Element {

	private static String EMPTY = "";

	private String value;
	public String getValue10() {
		// A null field, as left by the no-argument constructor, reads as the empty string.
		return this.value != null ? this.value : EMPTY;
	}
	public void setValue(String value) {
		this.value = value != null ? value : EMPTY;
	}
	
	public Asn1Utf8String() {
		
	}	
	public Asn1Utf8String(String sequence) {
		this.setValue(sequence);
	}
	public Asn1Utf8String(byte[] bytes) {
		this.setFromBytes(bytes);
	}
	/**
	 * Same result as the byte[] constructor: the bytes are hex-encoded and stored as the value.
	 */
	public static Asn1Utf8String fromBytes(byte[] b) {
		return new Asn1Utf8String(ByteUtils.toHex(b));
	}

	public byte[] getBytes() {
		return ByteUtils.hexToBytes(this.getValue10());
	}
	public void setFromBytes(byte[] value) {
		this.setValue(ByteUtils.toHex(value));
	}	

	@Override
	public byte[] getContent() {
		return ByteUtils.hexToBytes(this.getValue10());
	}

	@Override
	public void measure(IntWriter tag, IntWriter sequenceTag, BoolWriter shouldProcess, BoolWriter needsCommand) {
		tag.setValue(4);
		sequenceTag.setValue(0);
		shouldProcess.setValue(false);
		needsCommand.setValue(false);
	}
}
