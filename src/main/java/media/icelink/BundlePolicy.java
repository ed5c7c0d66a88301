/*
 * Enumerates four bundle policies, each tied to a fixed integer code from 1 to 4 returned by
 * getCode, and builds a static map from code to constant when the enum is loaded.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Bundle policies.
 */
public enum BundlePolicy {
  Balanced(1),

  MaxCompatibility(2),

  MaxBundle(3),

  Disabled(4);

  private static final Map<Integer, BundlePolicy> policiesByCode = new HashMap<Integer, BundlePolicy>();

  static {
    for (BundlePolicy policy : EnumSet.allOf(BundlePolicy.class)) {
      policiesByCode.put(policy.getCode(), policy);
    }
  }

  private final int code;

  BundlePolicy(int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }
}
