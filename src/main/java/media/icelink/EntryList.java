/*
 * Observable collection of DataChannel items; copyToArray turns the internal list into a typed
 * array.
 */
package media.icelink;

import java.util.ArrayList;

public class EntryList extends ObservableCollection<DataChannel, EntryList>
{

    @Override
    protected DataChannel[] copyToArray(ArrayList<DataChannel> list)
    {
        return list.toArray(new DataChannel[0]);
    }

    protected EntryList self() { throw new AbstractMethodError(); }
}
