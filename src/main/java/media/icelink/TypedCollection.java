package media.icelink;

import java.util.ArrayList;

/**
 * A collection that contains objects based on CollectionItem.
 *
 *
 */
public class TypedCollection extends ObservableCollection<CollectionItem, TypedCollection> {

    /**
     * Create a copy of the collection items in an array.
     * @return Array representing the collection.
     */
    @Override
    protected CollectionItem[] copyToArray(ArrayList<CollectionItem> items) {
        // A zero-length array lets toArray allocate one of the exact size, so the copy never has
        // trailing nulls.
        return items.toArray(new CollectionItem[0]);
    }

    protected TypedCollection self() {
        throw new AbstractMethodError();
    }


}
