package media.icelink;

/**
 * A long that may have no value.
 */
public class NullableLong {

    private final Long value;

    public NullableLong(Long value) {
        this.value = value;
    }

    public boolean hasValue() {
        return this.value != null;
    }

    /**
     * Gets the value, or 0 if there is none.
     */
    public long getValue() {
        return this.value == null ? 0 : this.value;
    }
}
