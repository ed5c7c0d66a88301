package fm.icelink.sdp;

import media.icelink.ArrayLengths;
import media.icelink.StringBuilderUtil;
import media.icelink.Strings;

import java.util.ArrayList;

/**
 * Class to hold time description dates.
 *
 */
public class TimeDescription {
	private Timing timing;
	private ArrayList<RepeatTime> repeats;
	
	/**
	 * Creates a time description.
	 * 
	 * @param timing The start and end time.
	 */
	public TimeDescription(Timing timing) {
		this.repeats = new ArrayList<RepeatTime>();
		if (timing == null) {
			throw new RuntimeException(new Exception("timing cannot be null."));
		}
		this.setTiming(timing);
	}
	
	/**
	 * Parses an existing time description.
	 * 
	 * @param sdp The SDP to parse.
	 * @return An instance of TimeDescription.
	 */
	public static TimeDescription parse(String sdp) {
		String[] lines = TokenSplitter.splitAndTrim(sdp);
		if (lines[0].charAt(0) != 't') {
			return null;
		}
		TimeDescription timeDescription = new TimeDescription(Timing.parse(lines[0]));
		for (int i = 1; i < ArrayLengths.objectArrayLength(lines); i++) {
			String line = lines[i];
			if (line.charAt(0) == 'r') {
				timeDescription.addRepeat(RepeatTime.parse(line));
			}
		}
		return timeDescription;
	}
	
	/**
	 * Sets the timing info.
	 * 
	 * @param timing The start and end time.
	 */
	private void setTiming(Timing timing) {
		this.timing = timing;
	}
	
	/**
	 * Adds a repeat time.
	 * 
	 * @param repeat The repeat time.
	 */
	public void addRepeat(RepeatTime repeat) {
		this.repeats.add(repeat);
	}
	
	/**
	 * Gets all repeat times.
	 * 
	 * @return All repeat times.
	 */
	public RepeatTime[] getRepeats() {
		return this.repeats.toArray(new RepeatTime[0]);
	}
	
	/**
	 * Gets timing info.
	 * 
	 * @return Timing info.
	 */
	public Timing getTiming() {
		return this.timing;
	}
	
	/**
	 * Gets the SDP line representation of this time description.
	 * 
	 * @return The SDP line representation of this time description.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		StringBuilderUtil.append(str, Strings.concat(this.getTiming().toString(), "\r\n"));
		for (RepeatTime repeat : this.getRepeats()) {
			StringBuilderUtil.append(str, Strings.concat(repeat.toString(), "\r\n"));
		}
		return str.toString();
	}
}
