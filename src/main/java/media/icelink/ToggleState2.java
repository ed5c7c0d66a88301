/*
 * Maps the two toggle states to int codes, Disabled 1 and Enabled 2; the static block indexes the
 * constants by code in valueMap when the enum class initializes.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ToggleState2 {

    Disabled(1),
    Enabled (2);

    private final int value;
    private static final Map<Integer,ToggleState2> valueMap = new HashMap<Integer,ToggleState2>();

    ToggleState2(int value){
        this.value = value;
    }

    static {
        for (ToggleState2 toggleState2 : EnumSet.allOf(ToggleState2.class)){
            valueMap.put(toggleState2.getValue(), toggleState2);
        }
    }

    public int getValue() {
        return this.value;
    }
}
