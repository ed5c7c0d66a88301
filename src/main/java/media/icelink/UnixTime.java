/*
 * Converts dates and the current UTC time into Unix seconds or milliseconds by counting ticks from
 * the 1970 epoch.
 */
package media.icelink;

import java.util.Date;

public class UnixTime {

	private static long epochTicks = DateUtil.getTicks(DateUtil.create(1970,1,1,0,0,0));
	
	public static long getUnixSeconds(Date dateTime){

		return ticksToSeconds(DateUtil.getTicks(dateTime));

	}

	public static long getUnixMilliseconds(Date dateTime){

		return ticksToMilliseconds(DateUtil.getTicks(dateTime));

	}

	public static long getNowUnixSeconds(){

		return getUnixSeconds(DateUtil.getUtcNow());

	}

	public static long getNowUnixMilliseconds(){

		return getUnixMilliseconds(DateUtil.getUtcNow());

	}

	public static long ticksToSeconds(long ticks) {

		// Integer division truncates, so partial seconds are dropped; the millisecond variant
		// truncates the same way.
		return (ticks - epochTicks) / TimeUnits.getTicksPerSecond();

	}

	public static long ticksToMilliseconds(long ticks) {
		
		return (ticks - epochTicks) / TimeUnits.getTicksPerMillisecond();
		
	}
	
	
}
