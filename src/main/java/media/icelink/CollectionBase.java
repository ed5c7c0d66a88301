package media.icelink;

import java.util.ArrayList;

/**
 * A list of values that hands them out as a typed array.
 */
public abstract class CollectionBase<T, TCollection extends CollectionBase<T, TCollection>>
{
    private ArrayList<T> values = new ArrayList<T>();

    protected abstract T[] toArray(ArrayList<T> values);

    protected abstract TCollection createEmpty();

    public void add(T value)
    {
        values.add(value);
    }

    public T[] getValues()
    {
        return toArray(values);
    }
}
