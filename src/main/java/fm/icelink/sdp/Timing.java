/*
 * Holds the t= line's start and stop times, read as longs from the first two parts after the
 * prefix and written back space-separated; the no-argument constructor gives "t=0 0".
 */
package fm.icelink.sdp;

import media.icelink.Strings;

/**
 * The "t=" line: start and stop time (0 0 for an unbounded session).
 */
public class Timing {
	private long startTime;
	private long stopTime;

	public Timing() {
		this(0, 0);
	}

	public Timing(long startTime, long stopTime) {
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public static Timing parse(String line) {
		String[] parts = Strings.split(line.substring(2), new char[] {});
		// Extra parts are ignored; a missing part or a non-numeric one throws.
		return new Timing(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	@Override
	public String toString() {
		return "t=" + startTime + " " + stopTime;
	}
}
