/*
 * Holds a date as an ASN.1 GeneralizedTime element. decode parses the whole byte array as UTF-8
 * text into a date, and getContent writes the date back as UTF-8 digits followed by Z.
 */
package media.icelink;

import java.util.Date;

class GeneralizedTime extends Asn1Element {

	public GeneralizedTime()	{

		super();

	}

	public static GeneralizedTime decode(byte[] data)	{

		return new GeneralizedTime(Asn1Element.parseDate(Utf8Codec.decodeRange(data, 0, ArrayLengths.byteArrayLength(data))));

	}

	private Date date = new Date();

	public Date getDate()	{

		return date;

	}

	public void setDate(Date value)	{

		date = value;

	}

	@Override
	public byte[] getContent()	{

		String year = Asn1Element.formatTimestamp(getDate(), 4, 2, 2, 2, 2, 2);

		return Utf8Codec.encode(Strings.concat(year,"Z"));

	}

	@Override
	public void measure(IntWriter type, IntWriter lengthEncoded, BoolWriter isPrimitive, BoolWriter isDefinite)	{

		// 24 is the ASN.1 universal tag number for GeneralizedTime.
		type.setValue(24);
		lengthEncoded.setValue(0);
		isPrimitive.setValue(false);
		isDefinite.setValue(false);

	}

	public GeneralizedTime(Date date) {

		setDate(date);

	}

}
