/*
 * Lists ICE connection states, each with a distinct int code from 1 to 6, and a static map that
 * indexes the states by code, filled once at class initialisation.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;

public enum IceConnectionState
{
  New(0x1),
  Gathering(0x2),
  Complete(0x3),
  Closing(0x4),
  Closed(0x5),
  Failed(0x6);

  private static final java.util.Map<Integer, IceConnectionState> valuesByCode = new HashMap<>();
  static
  {
      for (IceConnectionState enm : EnumSet.allOf(IceConnectionState.class))
          valuesByCode.put(enm.getCode(), enm);
  }

  private final int code;

  IceConnectionState(int code)
  {
      this.code = code;
  }

  public int getCode()
  {
      return code;
  }
}
