package media.icelink;

import java.util.ArrayList;

/**
 * An observable list of values that hands them out as a typed array.
 */
public abstract class CollectionBase<T, TCollection extends CollectionBase<T, TCollection>> extends ObservableCollection<T, TCollection>
{
    protected abstract T[] toArray(ArrayList<T> values);

    protected abstract TCollection createEmpty();

    @Override
    protected T[] copyToArray(ArrayList<T> list)
    {
        return toArray(list);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TCollection self()
    {
        return (TCollection) this;
    }

    public T[] getValues()
    {
        return toArray();
    }
}
