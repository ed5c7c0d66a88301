package media.icelink;

/**
 * How two strings are compared.
 */
public enum StringComparison {
    Ordinal,
    OrdinalIgnoreCase,
    InvariantCultureIgnoreCase;

    /**
     * Whether this comparison ignores case.
     */
    public boolean ignoresCase() {
        return this != Ordinal;
    }
}
