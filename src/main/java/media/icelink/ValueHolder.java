/*
 * Mutable holder for one ReadBuffer, null until setValue is called.
 */
package media.icelink;

class ValueHolder extends HolderBase {

    public ValueHolder() {}
    
    public ReadBuffer getValue() { return value; }
    public void setValue(ReadBuffer value) { this.value = value; }
    private ReadBuffer value;
}
