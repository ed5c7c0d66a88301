/*
 * Promise subclass that holds a PromiseResult set once at construction and exposed through
 * getValue.
 */
package media.icelink;

class ValueHolder3 extends Promise<PromiseResult> {
    private PromiseResult value;

    private void setValue(PromiseResult v) {
        this.value = v;
    }

    public PromiseResult getValue() {
        return this.value;
    }

    public ValueHolder3(PromiseResult v) {
        this.setValue(v);
    }
}
