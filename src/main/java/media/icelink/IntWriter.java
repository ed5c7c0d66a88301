package media.icelink;

/**
 * An integer out-parameter: the callee writes a value (an offset, a length, a parsed number)
 * that the caller reads back.
 */
public class IntWriter {

    public IntWriter(int value) {
        this.setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void write(int value) {
        this.setValue(value);
    }

    private int value;

    public int getValue() {
        return this.value;
    }

    public int getCount() { return this.getValue(); }

    public int getBitCount() { return this.getValue(); }

    public int getLength() { return this.getValue(); }
}
