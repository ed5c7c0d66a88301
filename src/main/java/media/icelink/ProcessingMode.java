/*
 * Maps each processing mode to a fixed integer code: Synchronous is 1 and Asynchronous is 2. A
 * static map from code to constant is built once, when the enum class is initialised.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProcessingMode {
    
    Synchronous(1),

    Asynchronous(2);

    /**
     * Keyed by getCode(); codes must stay distinct, or a later constant would replace an earlier
     * one in the map.
     */
    private static final Map<Integer, ProcessingMode> codeMap = new HashMap<Integer, ProcessingMode>();

    static {
        // Static initialisers run in textual order, so the constants and codeMap already exist
        // when this loop runs.
        for (ProcessingMode e: EnumSet.allOf(ProcessingMode.class)) {
            ProcessingMode.codeMap.put(e.getCode(), e);
        }
    }
    
    // ---------------------------------------------------------------------
    //
    // Constructors.
    //
    // ---------------------------------------------------------------------
    
    ProcessingMode(int code) {
        this.code = code;
    }

    // ---------------------------------------------------------------------
    //
    // Internal variables.
    //
    // ---------------------------------------------------------------------

    private final int code;

    // ---------------------------------------------------------------------
    //
    // Properties.
    //
    // ---------------------------------------------------------------------

    /**
     * <p>
     * Gets the code.
     * </p>
     *
     * @return Returns the code.
     */
    public int getCode() {
        return code;
    }

}
