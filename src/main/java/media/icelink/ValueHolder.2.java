package media.icelink;

/**
 * The value is fixed at construction because the setter is private.
 */
public class ValueHolder<T>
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

    public ValueHolder(T value)
    {
        super();

        this.setValue(value);
    }

    //endregion
}
