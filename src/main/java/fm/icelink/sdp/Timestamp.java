/*
 * Holds one time value and its offset, read from and written to a two-token text form. parse turns
 * the first token into a double and the second into whole seconds, and toString writes them back
 * separated by a space.
 */
package fm.icelink.sdp;

import media.icelink.StringParser;
import media.icelink.IntegerFormatter;
import media.icelink.NumberFormatter;
import media.icelink.StringBuilderUtil;
import media.icelink.Strings;

import java.time.Duration;

public class Timestamp {
	private double time;
	private Duration offset;
	
	public Timestamp(double time, Duration offset) {
		this.setTime(time);
		this.setOffset(offset);
	}
	
	public static Timestamp parse(String line) {
		String[] parts = Strings.split(line, new char[] { });
		return new Timestamp(
			StringParser.parseDouble(parts[0]),
			Duration.ofSeconds(StringParser.parseInt(parts[1]))
		);
	}
	
	private void setTime(double time) {
		this.time = time;
	}
	
	private void setOffset(Duration offset) {
		this.offset = offset;
	}
	
	public double getTime() {
		return this.time;
	}
	
	public Duration getOffset() {
		return this.offset;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		StringBuilderUtil.append(str, NumberFormatter.formatDouble(this.getTime()));
		StringBuilderUtil.append(str, " ");
		// The offset is written as whole seconds from getSeconds, so a 90.5-second Duration is
		// written as 90.
		StringBuilderUtil.append(str, IntegerFormatter.format((int)this.getOffset().getSeconds()));
		return str.toString();
	}
}
