/*
 * Keeps a cached serialized string for a subclass along with two flags, serialized and dirty, both
 * starting false. setSerialized stores the text, marks it serialized and clears the dirty flag.
 */
package media.icelink;

public abstract class SerializationState {
    private boolean _isDirty;
    private boolean _isSerialized;
    private String __serialized;

    protected SerializationState() {
        this.setIsSerialized(false);
        this.setIsDirty(false);
    }

    protected boolean getIsDirty() {
        return this._isDirty;
    }

    boolean getIsSerialized() {
        return this._isSerialized;
    }

    String getSerialized() {
        return this.__serialized;
    }

    protected void setIsDirty(boolean value) {
        this._isDirty = value;
    }

    void setIsSerialized(boolean value) {
        this._isSerialized = value;
    }

    void setSerialized(String value) {
        this.__serialized = value;
        this.setIsSerialized(true);
        this.setIsDirty(false);
    }
}
