package fm.icelink.sdp;

/**
 * An "r=" line: repeat interval, active duration and offsets, kept as written (they may carry
 * d/h/m/s units).
 */
public class RepeatTime {
	private String value;

	public RepeatTime(String value) {
		this.value = value;
	}

	public static RepeatTime parse(String line) {
		return new RepeatTime(line.substring(2).trim());
	}

	@Override
	public String toString() {
		return "r=" + value;
	}
}
