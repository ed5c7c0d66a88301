/*
 * Wraps one value of type T that is fixed at construction; the setter is private, so only the
 * constructor assigns it.
 */
package media.icelink;

public class Holder<T>
{
    //region Properties

    private T value;
    private void setValue(T value)
    {
        this.value = value;
    }
    public T getValue()
    {
        return this.value;
    }

    //endregion

    //region Constructors

    public Holder(T value)
    {
        super();

        this.setValue(value);
    }

    //endregion
}
