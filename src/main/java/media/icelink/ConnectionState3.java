/*
 * Lists connection states in lifecycle order, each tied to a fixed integer code from 1 to 8; a
 * static map built once at class load turns codes back into states.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConnectionState3 {

	New(1),
	Initializing(2),
	Connecting(3),
	Connected(4),
	Failing(5),
	Failed(6),
	Closing(7),
	Closed(8);

	private final int code;
	private static final Map<Integer, ConnectionState3> codeLookup = new HashMap<Integer, ConnectionState3>();
	static {
		for (ConnectionState3 value : EnumSet.allOf(ConnectionState3.class)) {
			codeLookup.put(value.getCode(), value);
		}
	}
	ConnectionState3(int code) {
		this.code = code;
	}

	public int getCode()	{

		return this.code;

	}

	public static ConnectionState3 fromCode(int code)	{

		// A code with no matching state gives null rather than an exception.
		return codeLookup.get(code);

	}

}
