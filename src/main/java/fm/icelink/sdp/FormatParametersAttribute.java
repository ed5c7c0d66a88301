/*
 * Models an a=fmtp value. parse reads the payload type up to the first space, then splits the rest
 * on ';' and trims each item, storing the text before the first '=' as the key and the rest as its
 * value, or the whole item with a null value when there is no '='. The LinkedHashMap keeps
 * insertion order, so buildValue writes parameters back in the order they were parsed or put.
 */
package fm.icelink.sdp;

import media.icelink.Strings;
import media.icelink.ValueHolder2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An a=fmtp attribute: a payload type and its parameters ("key=value" or a bare value such as
 * "0-15"), separated by ';'.
 */
public class FormatParametersAttribute extends SdpAttribute {
	private int payloadType;
	private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

	public FormatParametersAttribute(int payloadType) {
		super.setAttributeType(AttributeType.FormatParametersAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.payloadType = payloadType;
	}

	public static FormatParametersAttribute parse(String value) {
		int space = value.indexOf(' ');
		// With no space the whole value is the payload type, so "111" gives payload 111 and no
		// parameters; a non-numeric type throws NumberFormatException.
		FormatParametersAttribute attribute = new FormatParametersAttribute(Integer.parseInt(space < 0 ? value : value.substring(0, space)));
		if (space >= 0) {
			for (String parameter : Strings.split(value.substring(space + 1), new char[] { ';' })) {
				String p = parameter.trim();
				int equals = p.indexOf('=');
				if (equals < 0) {
					attribute.putParameter(p, null);
				} else {
					attribute.putParameter(p.substring(0, equals), p.substring(equals + 1));
				}
			}
		}
		return attribute;
	}

	public int getPayloadType() {
		return payloadType;
	}

	/**
	 * Checks containsKey rather than the value, so a bare parameter such as "0-15" is found and
	 * sets null.
	 */
	public boolean tryGetParameter(String name, ValueHolder2<String> value) {
		if (!parameters.containsKey(name)) {
			return false;
		}
		value.setValue(parameters.get(name));
		return true;
	}

	/**
	 * The value of a parameter, or null when it is absent.
	 */
	public String getParameterString(String name) {
		return parameters.get(name);
	}

	public void putParameter(String name, String value) {
		// A repeated name replaces the earlier value but keeps its first position.
		parameters.put(name, value);
	}

	@Override
	protected String buildValue() {
		ArrayList<String> items = new ArrayList<String>();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			items.add(parameter.getValue() == null ? parameter.getKey() : parameter.getKey() + "=" + parameter.getValue());
		}
		// Payload 111 with minptime=10 then useinbandfec=1 gives "111 minptime=10;useinbandfec=1".
		return items.isEmpty() ? String.valueOf(payloadType) : payloadType + " " + Strings.join(";", items.toArray(new String[0]));
	}
}
