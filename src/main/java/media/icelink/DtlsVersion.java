/*
 * Lists two DTLS versions, each with an int code, and a static map that indexes the constants by
 * code, filled once at class initialisation.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;

public enum DtlsVersion
{
    Dtls10(0x1),
    Dtls12(0x2);

    private static final java.util.Map<Integer, DtlsVersion> valuesByCode = new HashMap<>();
    static
    {
      for (DtlsVersion enm : EnumSet.allOf(DtlsVersion.class))
          valuesByCode.put(enm.getCode(), enm);
    }

    private final int code;

    DtlsVersion(int code)
    {
      this.code = code;
    }

    public int getCode()
    {
      return code;
    }
}
