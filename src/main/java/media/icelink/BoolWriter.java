package media.icelink;

/**
 * A mutable boolean holder used as an output parameter, as in Asn1Element.measure.
 */
public class BoolWriter {
    //region Constructors

    public BoolWriter(boolean value) {
        this.setValue(value);
    }

    //endregion

    //region Functions

    public void setValue(boolean value) {
        this.value = value;
    }

    //endregion

    //region Properties

    private boolean value;

    public boolean getValue() {
        return this.value;
    }

    //endregion
}
