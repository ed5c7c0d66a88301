/*
 * Reads and writes a loose JSON text form. Primitive parsers give an empty nullable for empty,
 * "null" or unparsable input. parseObject splits a braced object into name and raw value text and
 * passes each pair to a caller setter. serializeObject quotes the names from a caller-filled map
 * and joins them with value text that is already serialized. escapeString and unescapeString
 * convert between raw text and escaped text.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsonCodec
{

private static String toUnicodeEscape(int value)
{
	char[] leastSignificantCharArray = new char[] {toHexDigit((value >> 12) & 0x0F), toHexDigit((value >> 8) & 0x0F), toHexDigit((value >> 4) & 0x0F), toHexDigit(value & 0x0F)};
	return Strings.concatAll(
		new String[] {
			"\\u",
			CharStrings.fromCharacter(leastSignificantCharArray[0]),
			CharStrings.fromCharacter(leastSignificantCharArray[1]),
			CharStrings.fromCharacter(leastSignificantCharArray[2]),
			CharStrings.fromCharacter(leastSignificantCharArray[3])
		}
	);
}

/**
 * Returns an empty NullableBool for null, empty, "null" or text that tryParseBoolean rejects.
 */
public static NullableBool parseNullableBoolean(String s)
{
	Boolean boolValue = null;
	if (!(Strings.isNullOrEmpty(s)))
	{
		boolValue = null;
		s = s.trim();
		if (Asn1Utils.areEqual(s, "null"))
			return new NullableBool(boolValue);
		boolValue = null;
		boolean result = false;
		BoolWriter boolValue2 = new BoolWriter(result);
		result = StringParser.tryParseBoolean(s, boolValue2);
		boolValue = boolValue2.getValue();
		if (result)
			return new NullableBool(boolValue);
	}
	return new NullableBool(null);
}

/**
 * Behaves like parseNullableBoolean, with the value parsed by tryParseLong.
 */
public static NullableLong parseNullableLong(String s)
{
	Long longValue = null;
	if (!(Strings.isNullOrEmpty(s)))
	{
		longValue = null;
		s = s.trim();
		if (Asn1Utils.areEqual(s, "null"))
			return new NullableLong(longValue);
		longValue = null;
		boolean result = false;
		LongHolder longValue2 = new LongHolder(0L);
		result = StringParser.tryParseLong(s, longValue2);
		longValue = longValue2.getValue();
		if (result)
			return new NullableLong(longValue);
	}
	return new NullableLong(null);
}

/**
 * A single scan tracks quote state and bracket depth. Only a comma or colon outside quotes and at
 * depth zero splits a property. Values reach the setter as trimmed raw text, so nested objects and
 * arrays are left for the caller to parse.
 */
public static <T> T parseObject(String s, Supplier<T> objectInitializer, TriConsumer<T, String, String> setJsonPropertyValue)
{
	if (s == null)
		return null;
	s = s.trim();
	// Returns null for null, "null" or anything shorter than two characters. Text that is not
	// wrapped in braces, including "{}", returns the new object with no properties set.
	if (Asn1Utils.areEqual(s, "null") || Strings.length(s) < 2)
		return null;
	String currentJsonPropertyName = Strings.EMPTY;
	String currentPropertyValue = s;
	int valueStartIndex = 0;
	int keyStartIndex = 0;
	T dictionary = objectInitializer.invoke();
	int i = 0;
	int lastChar = -2;
	boolean insideQuotesJSON = false;
	QuoteType currentQuoteType = QuoteType.None;
	boolean insideBracket = false;
	int insideCurly = 0;
	int insideSquare = 0;
	if (currentPropertyValue.charAt(0) == '{' && currentPropertyValue.charAt(Strings.length(currentPropertyValue) - 1) == '}' && Strings.length(currentPropertyValue) > 2)
	{
		// A trailing comma makes the last property get stored as well.
		s = Strings.append(Strings.substring(currentPropertyValue, 1, (Strings.length(currentPropertyValue) - 2)), ",");
		while (i < Strings.length(s))
		{
			char c = s.charAt(i);
			// This is true only when the previous character was a backslash that itself started an
			// escape.
			boolean isLastCharEscaped = lastChar == i - 1;
			// The insideBracket flag is reused for each character to mean "already handled", so
			// later branches skip it.
			insideBracket = false;
			if (insideQuotesJSON == false)
			{
				if (c == '[')
				{
					insideSquare++;
					insideBracket = true;
				}
				else if (c == ']')
				{
					insideSquare--;
					insideBracket = true;
				}
				else if (c == '{')
				{
					insideCurly++;
					insideBracket = true;
				}
				else if (c == '}')
				{
					insideCurly--;
					insideBracket = true;
				}
			}
			if (!(insideBracket))
			{
				if (insideQuotesJSON && c == '\\')
				{
					if (isLastCharEscaped == false)
					{
						lastChar = i;
						insideBracket = true;
					}
				}
				if (insideBracket == false && insideCurly == 0 && insideSquare == 0)
				{
					if (c == ',')
					{
						if (insideQuotesJSON == false)
						{
							// The property name goes through parseQuotedString, so a name without
							// quotes reaches the setter as null.
							currentPropertyValue = Strings.substring(s, valueStartIndex, (i - valueStartIndex)).trim();
							setJsonPropertyValue.accept(dictionary, parseQuotedString(currentJsonPropertyName), currentPropertyValue);
							// The next name starts after this comma and ends at the next top-level
							// colon.
							keyStartIndex = i + 1;
						}
						insideBracket = true;
					}
					else if (c == ':')
					{
						if (insideQuotesJSON == false)
						{
							currentJsonPropertyName = Strings.substring(s, keyStartIndex, (i - keyStartIndex)).trim();
							valueStartIndex = i + 1;
						}
						insideBracket = true;
					}
				}
				if (insideBracket == false)
				{
					// Inside a string, a quote of the other kind is literal. For example, in
					// "it's" the apostrophe does not end the string.
					if ((c == '\'' || c == '"') && isLastCharEscaped == false)
					{
						QuoteType quoteChar = c == '"' ? QuoteType.Double : QuoteType.Single;
						if (insideQuotesJSON == false)
						{
							insideQuotesJSON = true;
							currentQuoteType = quoteChar;
						}
						else if (Asn1Utils.areEqual(currentQuoteType, quoteChar))
						{
							insideQuotesJSON = false;
							currentQuoteType = QuoteType.None;
						}
					}
				}
			}
			i++;
		}
	}
	return dictionary;
}

/**
 * Returns null for null, empty, "null" or text that does not both start and end with a quote
 * character. Otherwise it strips the quotes and unescapes the contents.
 */
public static String parseQuotedString(String value)
{
	if (Strings.isNullOrEmpty(value))
		return null;
	value = value.trim();
	if (Asn1Utils.areEqual(value, "null"))
		return null;
	String returnString = null;
	boolean start = false;
	boolean end = false;
	start = value.startsWith("\"") || value.startsWith("'");
	end = value.endsWith("\"") || value.endsWith("'");
	if (start && end)
	{
		value = stripQuotes(value);
		returnString = unescapeString(value);
	}
	else
		return null;
	return returnString;
}

/**
 * startIndex marks the start of a run of plain characters still to be copied. Each special
 * character first flushes that run with one appendRange call, and the tail is flushed after the
 * loop.
 */
public static String escapeString(String value)
{
	StringBuilder returnString = new StringBuilder();
	int startIndex = -1;
	for (int i = 0; i < Strings.length(value); i++)
	{
		char currentChar = value.charAt(i);
		if (currentChar > 126 || (currentChar < 32 && "\b\f\n\r\t".indexOf(currentChar) < 0))
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, toUnicodeEscape(currentChar));
		}
		else if (currentChar == '\b')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\b");
		}
		else if (currentChar == '\f')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\f");
		}
		else if (currentChar == '\n')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\n");
		}
		else if (currentChar == '\r')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\r");
		}
		else if (currentChar == '\t')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\t");
		}
		else if (currentChar == '"')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\\"");
		}
		else if (currentChar == '/')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			// A forward slash is also escaped, as \/.
			StringBuilderUtil.append(returnString, "\\/");
		}
		else if (currentChar == '\\')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			StringBuilderUtil.append(returnString, "\\\\");
		}
		else if (startIndex == -1)
			startIndex = i;
	}
	if (startIndex != -1)
		StringBuilderUtil.appendRange(returnString, value, startIndex, Strings.length(value) - startIndex);
	return returnString.toString();
}

/**
 * Prints true, false or null, with null when there is no value.
 */
public static String formatBoolean(NullableBool value)
{
	String valueText = "null";
	if (!(value.hasValue()))
		valueText = "null";
	else if (value.getValue())
		valueText = "true";
	else
		valueText = "false";
	return valueText;
}

/**
 * A disabled value prints as null; an enabled value prints in IntegerFormatter's integer form.
 */
public static String formatNumber(SwitchableInt value)
{
	String valueText = "null";
	if (!(value.isEnabled()))
		valueText = "null";
	else
		valueText = IntegerFormatter.format(value.getValue());
	return valueText;
}

/**
 * The callback fills a map from property names to serialized value text. Values are inserted
 * verbatim and property order follows HashMap iteration. A null object gives "null".
 */
public static <T> String serializeObject(T dictionary, BiAction<T, HashMap<String, String>> serializeValueInto)
{
	if (dictionary == null)
		return "null";
	HashMap<String, String> propertyValues = new HashMap<>();
	serializeValueInto.invoke(dictionary, propertyValues);
	ArrayList<String> properties = new ArrayList<>(MapUtil.size(propertyValues));
	Iterator<String> propertyNameEnumerator = MapUtil.keys(propertyValues).iterator();
	while (propertyNameEnumerator.hasNext())
	{
		String propertyName = propertyNameEnumerator.next();
		String quotedName = quoteString(propertyName);
		MapUtil.asMap(propertyValues);
		String property = Strings.concat(quotedName, ":", propertyValues.get(propertyName));
		properties.add(property);
	}
	return Strings.concat("{", Strings.join(",", properties.toArray(new String[0])), "}");
}

public static String quoteString(String s)
{
	if (s == null)
		return "null";
	return Strings.concat("\"", escapeString(s), "\"");
}

/**
 * Removes the outer quotes only when the first and last characters are the same quote character.
 * Shorter strings are returned unchanged.
 */
public static String stripQuotes(String s)
{
	if (Strings.length(s) > 1)
	{
		char lcs = s.charAt(0);
		if (lcs == s.charAt(Strings.length(s) - 1) && (lcs == '\'' || lcs == '"'))
			return Strings.substring(s, 1, (Strings.length(s) - 2));
	}
	return s;
}

public static String unescapeString(String value)
{
	StringBuilder returnString = new StringBuilder();
	int startIndex = -1;
	for (int i = 0; i < Strings.length(value); i++)
	{
		char currentChar = value.charAt(i);
		if (currentChar == '\\')
		{
			if (startIndex != -1)
			{
				StringBuilderUtil.appendRange(returnString, value, startIndex, (i - startIndex));
				startIndex = -1;
			}
			if (i == Strings.length(value) - 1)
			{
				break;
			}
			char nextChar = value.charAt(i + 1);
			if (nextChar == 'b')
				StringBuilderUtil.append(returnString, "\b");
			else if (nextChar == 'f')
				StringBuilderUtil.append(returnString, "\f");
			else if (nextChar == 'n')
				StringBuilderUtil.append(returnString, "\n");
			else if (nextChar == 'r')
				StringBuilderUtil.append(returnString, "\r");
			else if (nextChar == 't')
				StringBuilderUtil.append(returnString, "\t");
			else if (nextChar == '/')
				StringBuilderUtil.append(returnString, "/");
			else if (nextChar == 'u')
			{
				if (i < Strings.length(value) - 5)
				{
					char c = parseHexChar(Strings.substring(value, i, 6));
					StringBuilderUtil.append(returnString, CharStrings.fromCharacter(c));
					// Skipping 4 here, plus the i++ below and the loop's i++, moves past all six
					// characters.
					i += 4;
				}
				else
					StringBuilderUtil.append(returnString, "u");
			}
			else if (nextChar == 'x')
			{
				if (i < Strings.length(value) - 3)
				{
					char c = parseHexChar(Strings.substring(value, i, 4));
					StringBuilderUtil.append(returnString, CharStrings.fromCharacter(c));
					i += 2;
				}
				else
					StringBuilderUtil.append(returnString, "x");
			}
			else
				StringBuilderUtil.append(returnString, CharStrings.fromCharacter(nextChar));
			i++;
		}
		else if (startIndex == -1)
			startIndex = i;
	}
	if (startIndex != -1)
		StringBuilderUtil.appendRange(returnString, value, startIndex, Strings.length(value) - startIndex);
	return returnString.toString();
}

/**
 * Drops the two-character escape prefix and parses the rest as base-16. Input shorter than two
 * characters throws.
 */
private static char parseHexChar(String value)
{
	if (Strings.length(value) < 2)
		throw new RuntimeException(new Exception("Unicode string has invalid length."));
	value = value.substring(2);
	char i = (char)Integers.parseInt(value, 16);
	return i;
}

private static char toHexDigit(int value)
{
	// Maps 0-15 to '0'-'9' and 'a'-'f'.
	return (char)(value <= 0x09 ? value + 48 : (value - 0x0A) + 97);
}


}
