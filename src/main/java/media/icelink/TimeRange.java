/*
 * Mutable pair of start and end values; nothing checks that start comes before end.
 */
package media.icelink;

class TimeRange {
	private long start;

	public long getStart() {
		return this.start;
	}

	private long end;

	public long getEnd() {
		return this.end;
	}

	public void setStart(long value) {
		this.start = value;
	}

	public void setEnd(long value) {
		this.end = value;
	}
}
