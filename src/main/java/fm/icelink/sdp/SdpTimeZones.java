/*
 * Holds an ordered list of Timestamp entries for an SDP z= line, built from a non-null array or
 * parsed from the line text, and writes them back as one space-separated z= line.
 */
package fm.icelink.sdp;

import media.icelink.ArrayLengths;
import media.icelink.Lists;
import media.icelink.StringArrays;
import media.icelink.StringBuilderUtil;
import media.icelink.Strings;

import java.util.ArrayList;

public class SdpTimeZones
{
    private ArrayList<Timestamp> timeZones = new ArrayList<Timestamp>();

	public SdpTimeZones(Timestamp[] timeZones)
	{
		if (timeZones == null)
		{
			throw new RuntimeException(new Exception("timeZones cannot be null."));
		}

		Lists.addAllArray(this.timeZones, timeZones);
	}

	public static SdpTimeZones parse(String value)
	{
		// Dropping the first two characters removes the "z=" prefix, and each pair of items forms
		// one Timestamp; for "z=a b c d" the first entry is parsed from "a b" and the loop adds "c
		// d".
		String line = value.substring(2);
		String[] items = Strings.split(line, new char[] { ' ' });
		SdpTimeZones timeZones = new SdpTimeZones(new Timestamp[] {
			Timestamp.parse(Strings.join(" ", StringArrays.subArray(items, 0, 2)))
		});

		for (int i = 2; i < ArrayLengths.objectArrayLength(items); i += 2)
		{
			timeZones.add(Timestamp.parse(Strings.join(" ", StringArrays.subArray(items, i, 2))));
		}

		return timeZones;
	}

	public void add(Timestamp timeZone)
	{
		timeZones.add(timeZone);
	}

	public Timestamp[] getTimeZones()
	{
		return timeZones.toArray(new Timestamp[0]);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		StringBuilderUtil.append(builder, "z=");
		for (Timestamp timeZone : getTimeZones())
		{
			// A length above two means an entry already follows "z=", so spaces go only between
			// entries.
			if (builder.length() > 2)
			{
				StringBuilderUtil.append(builder, " ");
			}
			StringBuilderUtil.append(builder, timeZone.toString());
		}
		return builder.toString().trim();
	}
}
