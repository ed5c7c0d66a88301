/*
 * Checks how Promise passes values along a then/chain pipeline. A resolved value reaches each
 * later step in turn, and a second resolve is ignored. A rejection skips the chain function and
 * reaches only the reject handler.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import org.junit.Test;

public class PromiseTest {

    @Test
    public void chainResolvesThroughEachStep() {
        Promise<Integer> source = new Promise<Integer>();
        ArrayList<String> seen = new ArrayList<String>();
        source.then(value -> seen.add("then " + value))
                .chain((Integer value) -> {
                    Promise<String> inner = new Promise<String>();
                    // The inner promise is resolved before it is returned, so the chained step
                    // completes at once: 21 * 2 gives "x42".
                    inner.resolve("x" + (value * 2));
                    return inner;
                })
                .then(value -> seen.add("chained " + value));
        source.resolve(21);
        // This second resolve must not run the handlers again, so the expected list holds only the
        // entries for 21.
        source.resolve(5);
        assertEquals("[then 21, chained x42]", seen.toString());
    }

    @Test
    public void rejectionSkipsResolveHandlers() {
        Promise<Integer> source = new Promise<Integer>();
        Exception error = new Exception("failed");
        ArrayList<Object> seen = new ArrayList<Object>();
        // Rejecting before any handler is attached checks that handlers attached later still get
        // the stored error.
        source.reject(error);
        source.chain((Integer value) -> {
            seen.add("chain ran");
            return new Promise<Integer>();
        }).then(value -> seen.add("resolved"), ex -> seen.add(ex));
        // Only the error arrives; neither the chain function nor the resolve handler adds
        // anything.
        assertEquals(1, seen.size());
        assertSame(error, seen.get(0));
    }
}
