package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection states.
 */
public enum ConnectionState5 {
  /**
   * The setup has just started.
   */
  New(1),

  /**
   * The setup is preparing.
   */
  Initializing(2),

  /**
   * The setup is in progress.
   */
  Connecting(3),

  /**
   * The setup has completed.
   */
  Connected(4),

  /**
   * The setup is failing.
   */
  Failing(5),

  /**
   * The setup has failed.
   */
  Failed(6),

  /**
   * The setup is closing.
   */
  Closing(7),

  /**
   * The setup is closed.
   */
  Closed(8);


  /**
   * Filled once when the enum loads. If two constants shared a code, the later one would replace
   * the earlier one.
   */
  private static final Map<Integer, ConnectionState5> statesByCode = new HashMap<Integer, ConnectionState5>();

  static {
    for (ConnectionState5 dt : EnumSet.allOf(ConnectionState5.class)) {
      statesByCode.put(dt.getCode(), dt);
    }
  }

  private final int _code;

  ConnectionState5(int code) { this._code = code; }

  /**
   * Returns null for a code that has no constant.
   */
  public static ConnectionState5 fromCode(int code) { return statesByCode.get(code); }

  public int getCode() { return this._code; }

}
