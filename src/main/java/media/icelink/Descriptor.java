/*
 * Exposes a format, buffer, count, source, sink and two boolean flags.
 */
package media.icelink;

public interface Descriptor {
	FormatInfo getFormat();

	BufferInfo getBuffer();

	int getCount();

	SourceInfo getSource();

	CryptoProvider getSink();

	boolean isFlagged();

	boolean isReady();
}
