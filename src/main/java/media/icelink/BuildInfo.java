package media.icelink;

import java.util.Date;

/**
* Exposes metadata associated with the library.
*/
public class BuildInfo
{

	/**
	* Date the library was built.
	*/
	public static Date getBuildDate()
	{
		// Each part is parsed from fixed offsets in a yyyy-MM-dd string: year from 0 for 4
		// characters, month from 5 and day from 8 for 2 each. If all three are zero, the epoch
		// date is used.
		return ((BuildInfo.getBuildYear() == 0 && BuildInfo.getBuildMonth() == 0 && BuildInfo.getBuildDay() == 0) ? DateUtil.create(1970, 1, 1, 0, 0, 0) : DateUtil.create(BuildInfo.getBuildYear(), BuildInfo.getBuildMonth(), BuildInfo.getBuildDay(), 0, 0, 0));
	}

	/**
	* Day part of build date.
	*/
	public static int getBuildDay(){return StringParser.parseInt(Strings.substring("2020-03-11", 8, 2));}

	/**
	* Month part of build date.
	*/
	public static int getBuildMonth(){return StringParser.parseInt(Strings.substring("2020-03-11", 5, 2));}

	/**
	* Year part of build date.
	*/
	public static int getBuildYear(){return StringParser.parseInt(Strings.substring("2020-03-11", 0, 4));}

	/**
	* The build version of the library.
	*/
	public static String getVersion()
	{
		return "3.8.0.22151";
	}

}
