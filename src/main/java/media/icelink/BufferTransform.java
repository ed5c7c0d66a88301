/*
 * Static helpers build a MessageDigestTransform for a HashType, run one buffer or one string
 * through it, then call finish. The result is taken from processBuffer before flush runs.
 * Subclasses supply processBuffer and flush: transform and transformText both lead to
 * processBuffer, and finish leads to flush.
 */
package media.icelink;

public abstract class BufferTransform {

	public static DataBuffer2 applyTransform(HashType settings, DataBuffer2 buffer) {
		// Create a new transform.
		BufferTransform transform = new MessageDigestTransform(settings);
		
		// Perform the transform.
		DataBuffer2 result = transform.transform(buffer);
		
		// Finish the transform.
		transform.finish();
		
		return result;
	}

	public static DataBuffer2 applyTextTransform(HashType settings, String text) {
		// Create a new transform.
		BufferTransform transform = new MessageDigestTransform(settings);
		
		// Perform the transform.
		DataBuffer2 result = transform.transformText(text);
		
		// Finish the transform.
		transform.finish();
		
		return result;
	}

	protected abstract DataBuffer2 processBuffer(DataBuffer2 buffer);
	
	protected abstract void flush();
	
	public BufferTransform(HashType settings) {
		initialize(settings);
	}
	
	public DataBuffer2 transform(DataBuffer2 buffer) {
		return processBuffer(buffer);
	}

	public DataBuffer2 transformText(String text) {
		// Text is encoded as UTF-8 and wrapped, so both entry points hand processBuffer a
		// DataBuffer2.
		byte[] buffer = Utf8Codec.encode(text);
		return processBuffer(DataBuffer2.wrap(buffer));
	}
	
	public void finish() {
		flush();
	}
	
	private void initialize(HashType settings) {
	}

}
