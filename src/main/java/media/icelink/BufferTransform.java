package media.icelink;

public abstract class BufferTransform {

	/**
	 * One-shot helper that processes a single buffer, then finishes the transform. Only the
	 * processBuffer result is returned, so anything flush produces is not part of the result.
	 */
	public static SecretKey2 applyTransform(TransformSettings settings, SecretKey2 buffer) {
		// Create a new transform.
		BufferTransform transform = new MessageDigestTransform(settings);
		
		// Perform the transform.
		SecretKey2 result = transform.transform(buffer);
		
		// Finish the transform.
		transform.finish();
		
		return result;
	}

	public static SecretKey2 applyTextTransform(TransformSettings settings, String text) {
		// Create a new transform.
		BufferTransform transform = new MessageDigestTransform(settings);
		
		// Perform the transform.
		SecretKey2 result = transform.transformText(text);
		
		// Finish the transform.
		transform.finish();
		
		return result;
	}

	protected abstract SecretKey2 processBuffer(SecretKey2 buffer);
	
	protected abstract void flush();
	
	public BufferTransform(TransformSettings settings) {
		initialize(settings);
	}
	
	public SecretKey2 transform(SecretKey2 buffer) {
		return processBuffer(buffer);
	}

	/**
	 * Text is encoded as UTF-8 before processing.
	 */
	public SecretKey2 transformText(String text) {
		byte[] buffer = Utf8Codec.encode(text);
		return processBuffer(SecretKey2.wrap(buffer));
	}
	
	public void finish() {
		flush();
	}
	
	/**
	 * Settings are not stored by this base class.
	 */
	private void initialize(TransformSettings settings) {
	}

}
