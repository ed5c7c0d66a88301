/*
 * Tests three collection helpers. The first is an observable collection that skips duplicates and
 * nulls and calls its hooks after each real add or remove. The second is array splicing with a
 * negative start index and a range check. The third is a synchronized queue that hands items out
 * in the order they were added.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import org.junit.Test;

public class CollectionsTest {

    /**
     * Minimal subclass: it supplies the array copy and the self reference the base needs, and logs
     * each hook call as +item or -item.
     */
    private static class Names extends ObservableCollection<String, Names> {
        final ArrayList<String> events = new ArrayList<String>();

        @Override
        protected String[] copyToArray(ArrayList<String> list) {
            return list.toArray(new String[0]);
        }

        @Override
        protected Names self() {
            return this;
        }

        @Override
        protected void afterAdded(String item) {
            events.add("+" + item);
        }

        @Override
        protected void afterRemoved(String item) {
            events.add("-" + item);
        }
    }

    @Test
    public void observableCollectionSkipsRepeatsAndReportsChanges() {
        Names names = new Names();
        // The second "a" is skipped, so only two add events are logged.
        names.addAll(new String[] { "a", "b", "a" });
        assertFalse(names.add("b"));
        // null is refused like a duplicate, with no event.
        assertFalse(names.add(null));
        names.remove("a");
        // clear reports each remaining item; "a" is already gone, so only "-b" is added.
        names.clear();
        assertEquals("[+a, +b, -a, -b]", names.events.toString());
        assertEquals(0, names.size());
    }

    @Test
    public void spliceCountsNegativeIndexesFromTheEndAndRejectsBadRanges() {
        Integer[] source = { 1, 2, 3, 4, 5 };
        // -2 counts from the end, giving index 3 of 5, and the one element there, 4, is replaced
        // by 9.
        assertArrayEquals(new Integer[] { 1, 2, 3, 9, 5 },
                CommonUtils.spliceArray(source, -2, 1, new Integer[] { 9 }, Integer[]::new));
        try {
            // Start 4 plus count 2 runs past the five elements, so the call must throw.
            CommonUtils.spliceArray(source, 4, 2, null, Integer[]::new);
            fail("spliced past the end");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void synchronizedQueueGivesItemsInTheOrderTheyWereAdded() {
        SynchronizedQueue<String> queue = new SynchronizedQueue<String>();
        queue.add("first");
        queue.add("second");
        ValueHolder2<String> out = new ValueHolder2<String>(null);
        // tryDequeue puts the head of the queue into the holder.
        queue.tryDequeue(out);
        assertEquals("first", out.getValue());
    }
}
