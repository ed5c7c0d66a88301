/*
 * Wraps another ASN.1 element under a tag class and a form, taking its content from the wrapped
 * value. The tag class is kept in second and the form in first.
 */
package media.icelink;

class TaggedElement<T extends Asn1Element> extends Asn1Element {
	public TaggedElement(int tagClass, int form, T value) {
		this.setSecond(tagClass);
		this.setFirst(form);
		this.setValue(value);
	}

	/**
	 * A null value gives null rather than an element.
	 */
	public static <X extends Asn1Element> TaggedElement<X> wrap(int number, X value) {
		if (value == null) {
			return null;
		}
		// The number becomes the tag class, and 128 becomes the form.
		return new TaggedElement<X>(number, 128, value);
	}

	private int first;

	public int getFirst() {
		return this.first;
	}

	private int second;

	public int getSecond() {
		return this.second;
	}

	private T value;

	public T getValue() {
		return this.value;
	}

	public void setFirst(int value) {
		this.first = value;
	}

	public void setSecond(int value) {
		this.second = value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public byte[] getContent() {
		// The wrapped value must be non-null here; only wrap checks for null, and the constructor
		// does not.
		return this.getValue().getContent();
	}

	@Override
	public void measure(IntWriter totalContentLengthWriter, IntWriter totalRecordLengthWriter, BoolWriter success, BoolWriter error) {
		this.getValue().measure(totalContentLengthWriter, totalRecordLengthWriter, success, error);

		// After the wrapped value has filled all four writers, its content length is replaced with
		// the tag class and its record length with the form.
		totalContentLengthWriter.setValue(this.getSecond());
		totalRecordLengthWriter.setValue(this.getFirst());
	}
}
