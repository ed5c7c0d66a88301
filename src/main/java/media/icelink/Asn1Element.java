package media.icelink;

import java.util.Date;

abstract class Asn1Element
{

	private static int indefiniteMarker(){return 128;}

	private static byte[] highMasks()
	{
		return new byte[] { -128, -64, -32, -16, -8, -4 };
	}

	private static byte[] lowMasks()
	{
		return new byte[] { 63, 31, 15, 7, 3, 1 };
	}

	private static byte[] leadMasks()
	{
		return new byte[] { 64, 96, 112, 120, 124, 126, 127 };
	}

	private static byte[] tailMasks()
	{
		return new byte[] { 127, 63, 31, 15, 7, 3, 1 };
	}

	/**
	* Gets the content octets of this element.
	*/
	public abstract byte[] getContent();

	private static boolean parseLength(byte[] lengthBytes, int position, int length, IntWriter lengthOut, BoolWriter isIndefiniteOut)
	{
		if (ArrayLengths.byteArrayLength(lengthBytes) < position + length || length < 1)
		{
			lengthOut.setValue(0);
			isIndefiniteOut.setValue(false);
			return false;
		}

		if (length != 1)
		{
			if (length == (lengthBytes[position] & 127) + 1 && (lengthBytes[position] & 127) <= 8)
			{
				long numLength = BitSerializer.readUInt64(padLeft(ByteUtils.copyRange(lengthBytes, position + 1, (lengthBytes[position] & 127)), 8),0, false);
				if (numLength >= 0 && numLength <= ArrayLengths.byteArrayLength(lengthBytes) - position - length)
				{
					lengthOut.setValue((int)numLength);
					isIndefiniteOut.setValue(false);
					return true;
				}
				lengthOut.setValue(0);
				isIndefiniteOut.setValue(false);
				return false;
			}
			else
			{
				lengthOut.setValue(0);
				isIndefiniteOut.setValue(false);
				return false;
			}
		}
		else
		{
			if ((lengthBytes[position] & 0xff) == indefiniteMarker())
			{
				lengthOut.setValue(0);
				for (int i = position + length; i < ArrayLengths.byteArrayLength(lengthBytes) - 1; i++)
				{
					if (lengthBytes[i] == 0x0 && lengthBytes[i + 1] == 0x0)
					{
						lengthOut.setValue(i - position - length);
						break;
					}
				}
				isIndefiniteOut.setValue(true);
				return true;
			}
			else
			{
				lengthOut.setValue(lengthBytes[position]);
				isIndefiniteOut.setValue(false);
				return true;
			}
		}
	}

	/**
	* Format a timestamp into a string.
	* @param date The timestamp.
	* @param yearDigits The number of digits to use for year.
	* @param monthDigits The number of digits to use for month.
	* @param dayDigits The number of digits to use for day.
	* @param hourDigits The number of digits to use for hour.
	* @param minuteDigits The number of digits to use for minute.
	* @param secondDigits The number of digits to use for second.
	* @return The formatted timestamp.
	*/
	public static String formatTimestamp(Date date, int yearDigits, int monthDigits, int dayDigits, int hourDigits, int minuteDigits, int secondDigits)
	{
		String y = IntegerFormatter.format(DateFields.getYear(date));
		String m = IntegerFormatter.format(DateFields.getMonth(date));
		String d = IntegerFormatter.format(DateFields.getDay(date));
		String h = IntegerFormatter.format(DateFields.getHour(date));
		String n = IntegerFormatter.format(DateFields.getMinute(date));
		String s = IntegerFormatter.format(DateFields.getSecond(date));

		while (Strings.getLength(y) < yearDigits) { y = Strings.concat("0", y); }
		while (Strings.getLength(y) > yearDigits) { y = y.substring(1); }
		while (Strings.getLength(m) < monthDigits) { m = Strings.concat("0", m); }
		while (Strings.getLength(m) > monthDigits) { m = m.substring(1); }
		while (Strings.getLength(d) < dayDigits) { d = Strings.concat("0", d); }
		while (Strings.getLength(d) > dayDigits) { d = d.substring(1); }
		while (Strings.getLength(h) < hourDigits) { h = Strings.concat("0", h); }
		while (Strings.getLength(h) > hourDigits) { h = h.substring(1); }
		while (Strings.getLength(n) < minuteDigits) { n = Strings.concat("0", n); }
		while (Strings.getLength(n) > minuteDigits) { n = n.substring(1); }
		while (Strings.getLength(s) < secondDigits) { s = Strings.concat("0", s); }
		while (Strings.getLength(s) > secondDigits) { s = s.substring(1); }

		return Strings.format("{0}{1}{2}{3}{4}{5}", new Object[] { y, m, d, h, n, s });
	}

	private DataBuffer2 _value;
	private void setSourceBuffer(DataBuffer2 value) { _value = value; }

	protected Asn1Element()
	{
	}

	/**
	* Strips leading zero bytes from an array.
	*/
	public static byte[] stripLeadingZeros(byte[] value)
	{
		return stripLeadingZerosFrom(value, 0);
	}

	/**
	* Strips leading zero bytes from an array, keeping at least the given number of trailing bytes.
	*/
	public static byte[] stripLeadingZerosFrom(byte[] value, int minimumByteCount)
	{
		return stripLeadingZerosWithin(value, minimumByteCount, ArrayLengths.byteArrayLength(value));
	}

	/**
	* Strips leading zero bytes from the last bytes of an array, keeping at least the given number of trailing bytes.
	*/
	public static byte[] stripLeadingZerosWithin(byte[] value, int minimumByteCount, int maximumByteCount)
	{
		ByteBuilder writer = new ByteBuilder();
		int byteCount = maximumByteCount;

		boolean foundNonZero = false;

		for (int i = ArrayLengths.byteArrayLength(value) - byteCount; i < ArrayLengths.byteArrayLength(value); i++)
		{
			int b = (int)(value[i] & 255);

			if (!foundNonZero && (b > 0))
			{
				foundNonZero = true;
			}

			if (foundNonZero || (ArrayLengths.byteArrayLength(value) - i <= minimumByteCount))
			{
				writer.writeByte((byte)b);
			}
		}

		return writer.toArray();
	}

	// Base128-decodes a byte array.
	public static byte[] decodeBase128(byte[] value, int start, int length)
	{
		byte[] newArray = new byte[(int)(MathUtils.ceil(toDouble(length) * 7 / 8))];

		for (int i = length * 7 - 1; i >= 0; i -= 8)
		{
			byte[] sourceArray = value;
			int avg = (int)(MathUtils.floor(toDouble(i) / 7));
			int num = (int)(i / 8);
			int j = i % 7;
			int index = start + avg;

			byte context = (byte)(sourceArray[index] & leadMasks()[j]);
			byte hint = avg == 0 ? (byte)0 : (byte)(sourceArray[index - 1] & tailMasks()[j]);

			byte opt = (byte)(hint << (j + 1) | context >> (6 - j));

			newArray[num] = opt;
		}

		return newArray;
	}

	// Decodes a Base128-encoded value into an unsigned 32-bit integer.
	public static long decodeInt(byte[] value, int start, int length)
	{
		return BitSerializer.readUInt32(padLeft(decodeBase128(value, start, length), 4),0, false);
	}

/**
* Decodes a Base128-encoded value into a 64-bit integer.
*/
public static long decodeLong(byte[] value, int start, int length)
{
	return BitSerializer.readUInt64(padLeft(decodeBase128(value, start, length), 8), 0, false);
}

	/**
	* Parses a timestamp of the form YYMMDD[hh[mm[ss]]]Z.
	*/
	public static Date parseDate(String timestamp)
	{
		if (!timestamp.endsWith("Z"))
		{
			Log.error(Strings.formatValue("Timestamp format is incorrect: {0}.",timestamp));
			return DateFields.getDefaultValue();
		}

		String param = Strings.substring(timestamp,0, Strings.getLength(timestamp) - 1);

		if (Strings.getLength(param) % 2 > 0 || (Strings.getLength(param) < Strings.getLength("YYMMDD")))
		{
			Log.error(Strings.formatValue("Timestamp format is incorrect: {0}.",timestamp));
			return DateFields.getDefaultValue();
		}

		if (Strings.getLength(param) == Strings.getLength("YYMMDD"))
		{
			param = Strings.concat(param,"00"); // Add hours.
		}

		if (Strings.getLength(param) == Strings.getLength("YYMMDDhh"))
		{
			param = Strings.concat(param,"00"); // Add minutes.
		}

		if (Strings.getLength(param) == Strings.getLength("YYMMDDhhmm"))
		{
			param = Strings.concat(param,"00"); // Add seconds.
		}

		if (Strings.getLength(param) == Strings.getLength("YYMMDDhhmmss"))
		{
			if (StringParser.parseInt(Strings.substring(param, 0, 2)) >= 50)
			{
				param = Strings.concat("19", param); // Add century.
			}
			else
			{
				param = Strings.concat("20", param); // Add century.
			}
		}

		return DateFields.fromComponents(StringParser.parseInt(
			Strings.substring(param, 0, 4)), // Year.
			StringParser.parseInt(Strings.substring(param,4, 2)), // Month.
			StringParser.parseInt(Strings.substring(param,6, 2)), // Date.
			StringParser.parseInt(Strings.substring(param,8, 2)), // Hours.
			StringParser.parseInt(Strings.substring(param,10, 2)), // Minutes.
			StringParser.parseInt(Strings.substring(param,12, 2))); // Seconds.

	}

	// Base128-encodes a byte array.
	public static byte[] encodeBase128(byte[] value)
	{
		byte[] newArray = new byte[(int)(MathUtils.ceil(toDouble(ArrayLengths.byteArrayLength(value)) * 8 / 7))];

		for (int i = ArrayLengths.byteArrayLength(value) * 8 - 1; i >= 0; i -= 7)
		{
			int num = (int)(i / 7);
			int avg = (int)(MathUtils.floor(toDouble(i) / 8));
			int j = i % 8;

			byte writer;
			int context = (int)(value[avg]);

			if (j == 7)
			{
				context = context & 127/*1111111*/;
				writer = (byte)context;
			}
			else if (j == 6)
			{
				context = (context & 254/*11111110*/) >> 1;
				writer = (byte)context;
			}
			else
			{
				byte[] sourceArray = value;
				int index = avg;

				int hint = (int)(sourceArray[index] & 255 & highMasks()[j]);
				hint = hint >> (7 - j);

				int opt = avg == 0 ? (int)0 : (int)(value[avg - 1] & 255);
				opt = opt & lowMasks()[j];

				context = opt << (j + 1) | hint;
				writer = (byte)context;
			}

			if (num < ArrayLengths.byteArrayLength(newArray) - 1)
			{
				writer |= 128/*10000000*/;
			}

			newArray[num] = writer;
		}

		while ((newArray[0] & 0xff) == 128)
		{
			newArray = ByteUtils.copyFrom(newArray, 1);
		}

		return newArray;
	}

	// Base128-encodes a 64-bit integer.
	public static byte[] encodeBase128Long(long value)
	{
		return encodeBase128(stripLeadingZerosFrom(BitSerializer.writeUInt64(value, false), 1));
	}

/**
* Encodes an element.
*/
public static DataBuffer2 encodeElement(Asn1Element element)
{
	IntWriter tagTmp1 = new IntWriter(0);
	IntWriter tagTmp2 = new IntWriter(0);
	BoolWriter tagTmp3 = new BoolWriter(false);
	BoolWriter tmp = new BoolWriter(false);

	element.measure(tagTmp1, tagTmp2, tagTmp3, tmp);
	int tag = tagTmp1.getValue();
	int tagClass = tagTmp2.getValue();
	boolean isConstructed = tagTmp3.getValue();
	boolean isIndefiniteLength = tmp.getValue();
	byte[] value = element.getContent();

	ByteBuilder writer = new ByteBuilder();
	writer.writeBytes(encodeTag(tag, tagClass, isConstructed));
	writer.writeBytes(encodeLength(value, isIndefiniteLength));
	writer.writeBytes(value);

	if (isIndefiniteLength)
	{
		writer.writeBytes(new byte[2]);

	}

	return DataBuffer2.wrap(writer.toArray());
}

private static byte[] encodeTag(int tag, int tagClass, boolean isConstructed)
{
	ByteBuilder writer = new ByteBuilder();

	int constructed = (int)(isConstructed ? 32 : 0);

	if (tag < 31)
	{
		writer.writeByte((byte)(tag | tagClass | constructed));
	}
	else
	{
		writer.writeByte((byte)(tagClass | 31/*11111*/ | constructed));
		writer.writeBytes(encodeBase128(new byte[] {(byte)tag}));

	}

	return writer.toArray();
}

/**
* Gets the number of bytes used by the tag at the given position.
*/
private static int getTagLength(byte[] value, int i)
{
	return ((value[i] & 31/*11111*/) == 31) ? countBase128Bytes(value, i + 1) + 1 : 1;
}

private static byte[] encodeLength(byte[] value, boolean isIndefiniteLength)
{
	if (isIndefiniteLength)
	{
		return new byte[] { (byte)indefiniteMarker() };
	}
	ByteBuilder writer = new ByteBuilder();
	if (ArrayLengths.byteArrayLength(value) < 128)
	{
		writer.writeByte((byte)ArrayLengths.byteArrayLength(value));
	}
	else
	{
		byte[] valueLength = stripLeadingZeros(BitSerializer.writeUInt64(ArrayLengths.byteArrayLength(value), false));
		writer.writeByte((byte)((byte)ArrayLengths.byteArrayLength(valueLength) | 0x80));
		writer.writeBytes(valueLength);
	}

	return writer.toArray();
}

/**
* Counts the leading bytes of an array up to and including the first one without the highest bit set.
*/
public static int countBase128Bytes(byte[] value, int start)
{
	for (int i = start; i < ArrayLengths.byteArrayLength(value); i++)
	{
		if ((value[i] & 128/*10000000*/) != 0x0/*00000000*/)
		{
			continue;
		}

		return (i - start + 1);
	}
	return 0;
}

private static int getLengthFieldSize(byte[] value, int offset)
{
	if (value[offset] == indefiniteMarker())
	{
		return 1;
	}
	else if ((value[offset] & 128/*10000000*/) == 128/*10000000*/)
	{
		return (value[offset] & 127) + 1;
	}
	else
	{
		return 1;
	}
}

/**
* Left-pads a byte array.
*/
public static byte[] padLeft(byte[] value, int finalLength)
{
	return padLeftWith(value, finalLength, 0x0);
}

/**
* Left-pads a byte array with a byte.
*/
public static byte[] padLeftWith(byte[] value, int finalLength, int paddingByte)
{
	ByteBuilder writer = new ByteBuilder();
	byte[] padding = new byte[finalLength - ArrayLengths.byteArrayLength(value)];
	for (int i = 0; i < ArrayLengths.byteArrayLength(padding); i++)
	{
		padding[i] = (byte)paddingByte;
	}
	writer.writeBytes(padding);
	writer.writeBytes(value);
	return writer.toArray();
}

/**
* Decodes the top-most element from an array.
*
* @param input The encoded input to be decoded.
* @return The top-most element.
*/
public static Asn1Element decodeElement(DataBuffer2 input)
{
	IntWriter readLength = new IntWriter(0);
	Asn1Element output = decodeElementAt(input, 0, readLength);
	readLength.getValue();
	return output;
}

/**
* Decodes the element at the given position from an array.
*
* @param input The encoded input to be decoded.
* @param position The position of the element in the input array.
* @param readLength The number of bytes that actually got read (output variable).
* @return The element.
*/
public static Asn1Element decodeElementAt(DataBuffer2 input, int position, IntWriter readLength)
{
	Asn1Element output = readElement(input.getBuffer(), input.getOffset() + position, readLength);

	if (output != null)
	{
		output.setSourceBuffer(input.slice(position, readLength.getValue()));
	}
	return output;
}

/**
* Decodes the top-most element from an array.
*
* @param input The encoded input to be decoded.
* @return The top-most element.
*/
public static Asn1Element decodeBytes(byte[] input)
{
	IntWriter readLength = new IntWriter(0);
	Asn1Element output = decodeBytesAt(input, 0, readLength);
	readLength.getValue();

	return output;
}

/**
* Decodes the element at the given position from an array.
*
* @param input The encoded input to be decoded.
* @param position The position of the element in the input array.
* @param readLength The number of bytes that actually got read (output variable).
* @return The element.
*/
public static Asn1Element decodeBytesAt(byte[] input, int position, IntWriter readLength)
{
	return decodeElementAt(DataBuffer2.wrap(input), position, readLength);
}

private static Asn1Element readElement(byte[] input, int decoderIndex, IntWriter readLength)
{
	int tagSize = getTagLength(input, decoderIndex);

	IntWriter tagTmp1 = new IntWriter(0);
	IntWriter tagTmp2 = new IntWriter(0);
	BoolWriter tagTmp3 = new BoolWriter(false);

	boolean parsed = parseTag(input, decoderIndex, tagSize, tagTmp1, tagTmp2, tagTmp3);
	int tag = tagTmp1.getValue();
	int tagClass = tagTmp2.getValue();
	boolean isConstructed = tagTmp3.getValue();

	if (!parsed)
	{
		readLength.setValue(0);
		return null;
	}

	int start = decoderIndex + tagSize;

	int lengthSize = getLengthFieldSize(input, start);

	IntWriter tmp1 = new IntWriter(0);
	BoolWriter tmp2 = new BoolWriter(false);

	parsed = parseLength(input, start, lengthSize, tmp1, tmp2);
	int valueLength = tmp1.getValue();
	boolean isIndefiniteLength = tmp2.getValue();

	if (!parsed || valueLength < 0 || valueLength > ArrayLengths.byteArrayLength(input) - start - lengthSize)
	{
		readLength.setValue(0);
		return null;
	}

	byte[] value = ByteUtils.copyRange(input, start + lengthSize, valueLength);

	readLength.setValue(tagSize + lengthSize + valueLength);

	if (tagClass == 0x0)
	{
		if (tag == 3)
		{
			return StringAttribute.fromBytes(value);
		}
		else if (tag == 30)
		{
			return TextPayload.fromBytes(value);
		}
		else if (tag == 1)
		{
			return FlagParameter.parse(value);
		}
		else if (tag == 24)
		{
			return GeneralizedTime.decode(value);
		}
		else if (tag == 27)
		{
			return GeneralStringElement.fromBytes(value);
		}
		else if (tag == 25)
		{
			return StringAttribute2.fromBytes(value);
		}
		else if (tag == 22)
		{
			return StringValue2.fromBytes(value);
		}
		else if (tag == 2)
		{
			return IntegerValue.fromBytes(value);
		}
		else if (tag == 5)
		{
			return EmptyAttribute.parse(value);
		}
		else if (tag == 18)
		{
			return Utf8StringValue.fromBytes(value);
		}
		else if (tag == 6)
		{
			return Asn1LongArray.fromBytes(value);
		}
		else if (tag == 4)
		{
			return Asn1Utf8String.fromBytes(value);
		}
		else if (tag == 19)
		{
			return TextValue.fromBytes(value);
		}
		else if (tag == 16)
		{
			return DerSequence.fromBytes(value);
		}
		else if (tag == 17)
		{
			return DerSet.parse(value);
		}
		else if (tag == 28)
		{
			return UniversalStringValue.fromBytes(value);
		}
		else if (tag == 23)
		{
			return Asn1GeneralizedTime.fromBytes(value);
		}
		else if (tag == 12)
		{
			return TextAttribute.fromBytes(value);
		}
		else if (tag == 26)
		{
			return StringValue.fromBytes(value);
		}
	}

	return RtpPacket2.create(tag, tagClass, isConstructed, isIndefiniteLength, value);
}

private static boolean parseTag(byte[] tagBytes, int encoderIndex, int tagLength, IntWriter tagOut, IntWriter tagClassOut, BoolWriter constructedOut)
{
	if (ArrayLengths.byteArrayLength(tagBytes) < encoderIndex + tagLength || tagLength < 1 || tagLength > 2)
	{
		tagOut.setValue(0);
		tagClassOut.setValue(0);
		constructedOut.setValue(false);
		return false;
	}

	if (tagLength == 1)
	{
		tagOut.setValue(tagBytes[encoderIndex] & 31/*11111*/);
	}
	else
	{
		tagOut.setValue((int)decodeInt(tagBytes, encoderIndex + 1, tagLength - 1));
	}

	tagClassOut.setValue(tagBytes[encoderIndex] & 192/*11000000*/);
	constructedOut.setValue((tagBytes[encoderIndex] & 32/*100000*/) == 32/*100000*/);

	return true;
}

/**
* Writes the element to bytes.
*/
public DataBuffer2 encode()
{
	return encodeElement(this);
}

/**
* Writes the element to bytes.
*/
public byte[] getEncoded()
{
	return encode().toArray();
}

/**
* Measures the element when it is encoded.
*/
public abstract void measure(IntWriter tag, IntWriter tagClass, BoolWriter constructed, BoolWriter indefiniteLength);

/**
* The encoded bytes this element was decoded from.
*/
public DataBuffer2 getSourceBuffer() { return _value; }

private static double toDouble(int value)
{ // Widens an integer to a double.
  return value;
}

}
