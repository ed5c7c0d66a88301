/*
 * Wraps a string as an Asn1Element that reports type 19. Its content is the string's UTF-8 bytes
 * from Utf8Codec, and fromBytes decodes a whole byte array back into a string.
 */
package media.icelink;

class TextValue extends Asn1Element {

	 private String text;

	 public TextValue() {
	 }

	 @Override
	 public void measure(IntWriter typeWriter, IntWriter lengthWriter, BoolWriter childrenWriter, BoolWriter implicitWriter) {
		 // The reported length is 0 whatever the text; the element has no children and is not
		 // implicit.
		 typeWriter.setValue(19);
		 (lengthWriter).setValue(0);
		 (childrenWriter).setValue(false);
		 (implicitWriter).setValue(false);
	 }

	 @Override
	 public byte[] getContent() {
		 String txt = this.getText();
		 return Utf8Codec.encode(txt);
	 }

	public static TextValue fromBytes(byte[] data) {
		 String text = Utf8Codec.decodeRange((data), 0, ArrayLengths.byteArrayLength(data));
		 return new TextValue(text);
	 }

	public String getText() {
		 return this.text;
	 }

	public void setText(String text) {
		 this.text = text;
	 }

	public TextValue(String text) {
		this.setText(text);
	 }

}
