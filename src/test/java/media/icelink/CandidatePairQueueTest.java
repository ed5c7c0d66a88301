/*
 * Tests the ICE candidate pair queue. Sorted pairs are polled by priority, and a triggered update
 * on a pair sets it to Waiting and puts it ahead of the rest. A pair whose key matches a live pair
 * is refused and closed, and clear closes what remains. Polling leaves a pair's state alone, so
 * the tests set InProgress, Succeeded or Failed by hand.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CandidatePairQueueTest {

    /**
     * The last constructor argument is each candidate's priority: 100, 200 and 300.
     */
    private final Candidate local = new Candidate(CandidateType.Host, "10.0.0.1", 5000, 100);
    private final Candidate remote1 = new Candidate(CandidateType.Host, "10.0.0.2", 6000, 200);
    private final Candidate remote2 = new Candidate(CandidateType.Relayed, "10.0.0.3", 7000, 300);

    @Test
    public void triggeredPairsComeFirstThenPairsByPriority() {
        CandidatePairQueue queue = new CandidatePairQueue(new Object());
        CandidatePair low = new CandidatePair(local, remote1, true);
        CandidatePair high = new CandidatePair(local, remote2, true);
        // Traced: the smaller priority, 100, goes in the upper 32 bits, twice the larger, 200, is
        // added below it, and the last term is 0 for this pair.
        assertEquals((100L << 32) + 2 * 200 + 0, low.getPriority());

        // Enqueueing returns true for a new pair and sets it to Waiting.
        assertTrue(queue.enqueueSortedPair(low));
        assertTrue(queue.enqueueSortedPair(high));
        assertEquals(CandidatePairState.Waiting, low.getState());
        // high's remote priority of 300 gives it the larger pair priority, so it is polled first.
        assertSame(high, queue.pollWaitingPair());
        high.setState(CandidatePairState.InProgress);
        // Polling did not change high's state; it leaves the waiting set only because the test
        // marked it InProgress.
        assertSame(low, queue.pollWaitingPair());

        // A triggered check on the in-progress pair cancels it and puts it first.
        queue.updatePairState(high, true);
        assertEquals(CandidatePairState.Waiting, high.getState());
        assertSame(high, queue.pollWaitingPair());
        high.setState(CandidatePairState.Succeeded);
        assertTrue(queue.hasSucceededPair());
        assertSame(low, queue.pollWaitingPair());
        low.setState(CandidatePairState.Failed);
        // Neither pair is Waiting any more, so polling gives null.
        assertNull(queue.pollWaitingPair());
    }

    @Test
    public void registeredPairsWaitUntilTriggeredAndDuplicatesAreRefused() {
        CandidatePairQueue queue = new CandidatePairQueue(new Object());
        CandidatePair pair = new CandidatePair(local, remote1, false);
        // A registered pair is active and listed but not Waiting, so polling returns nothing until
        // a triggered update.
        queue.registerPair(pair);
        assertTrue(pair.isActive());
        assertEquals(1, queue.getPairs().length);
        assertNull(queue.pollWaitingPair());
        assertSame(pair, queue.findPair(local, remote1));

        queue.updatePairState(pair, true);
        assertEquals(CandidatePairState.Waiting, pair.getState());
        assertSame(pair, queue.pollWaitingPair());
        // The triggered update does not add a second entry.
        assertEquals(1, queue.getPairs().length);

        // A pair from the server reflexive form of the same local candidate has the same key: it is
        // refused and disposed while the first is alive, and replaces it once that one failed.
        ReflexiveCandidate reflexive = new ReflexiveCandidate("1.2.3.4", 40000, 50, local);
        CandidatePair same = new CandidatePair(reflexive, remote1, false);
        assertFalse(queue.enqueueSortedPair(same));
        // The refused pair is closed.
        assertEquals(CandidatePairState.Closed, same.getState());
        pair.setState(CandidatePairState.Failed);
        CandidatePair again = new CandidatePair(reflexive, remote1, false);
        assertTrue(queue.enqueueSortedPair(again));
        // The accepted pair reports the host candidate behind the reflexive one as its local
        // candidate, so findPair with the host candidate finds it.
        assertSame(local, again.getLocalCandidate());
        assertSame(again, queue.findPair(local, remote1));

        // Clearing empties the queue and closes the pairs it held.
        queue.clear();
        assertEquals(0, queue.getPairs().length);
        assertEquals(CandidatePairState.Closed, again.getState());
    }
}
