/*
 * Contract for creating format instances, mapping formats to and from indexes, and supplying
 * special formats.
 */
package media.icelink;

interface FormatFactory<TFormat extends FormatBase<TFormat>> {
	TFormat createFormat();
	TFormat createDefaultFormat();
	int indexOf(TFormat value);
	TFormat getFormatAt(int index);
	TFormat getRedFormat();
	TFormat getFecFormat();
}
