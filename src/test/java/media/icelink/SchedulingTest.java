/*
 * Exercises three timing helpers. Scheduler runs a TimeSource task a limited number of times and
 * cannot be restarted after stop. DelayedInvoker's cancel stops a pending action. DispatchQueue
 * runs items in order and carries on after one of them throws. Latches wait for the background
 * work, and short sleeps leave time for any unwanted extra run to show.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class SchedulingTest {

    @Test
    public void scheduledTaskWithOneRunRunsOnce() throws Exception {
        Scheduler scheduler = new Scheduler(new Object());
        assertTrue(scheduler.start());
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        // The task counts each run and releases the latch on the first one.
        TimeSource task = new TimeSource(t -> {
            runs.incrementAndGet();
            ran.countDown();
        }, 10, 20, 1, TimeSource.getUnsetValue());
        scheduler.schedule(task);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The extra 100 ms gives a second run time to happen before the count is checked.
        Thread.sleep(100);
        assertEquals(1, runs.get());
        // Once its single run is done, the task is no longer scheduled.
        assertFalse(scheduler.isScheduled(task));

        CountDownLatch stopped = new CountDownLatch(1);
        // stop returns a promise, and the test waits for its then handler instead of assuming that
        // stop completes at once.
        scheduler.stop().then(result -> stopped.countDown());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // A stopped scheduler refuses to start again.
        assertFalse(scheduler.start());
    }

    @Test
    public void cancelledDelayedActionNeverRuns() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        DelayedInvoker invoker = new DelayedInvoker(arg -> runs.incrementAndGet(), null);
        invoker.start(50);
        // Cancelling within the 50 ms delay returns true, and the sleep outlasts the delay to show
        // that the action never fires.
        assertTrue(invoker.cancel());
        Thread.sleep(100);
        assertEquals(0, runs.get());
    }

    @Test
    public void dispatchQueueRunsItemsInOrderPastAFailingOne() throws Exception {
        StringBuilder order = new StringBuilder();
        CountDownLatch last = new CountDownLatch(1);
        DispatchQueue<Integer> queue = new DispatchQueue<Integer>(item -> {
            if (item == 2) {
                // Item 2 throws, and the expected order "134" shows that the queue drops it and
                // moves on.
                throw new RuntimeException("item failed");
            }
            order.append(item);
            if (item == 4) {
                last.countDown();
            }
        });
        for (int i = 1; i <= 4; i++) {
            queue.handle(i);
        }
        assertTrue(last.await(5, TimeUnit.SECONDS));
        assertEquals("134", order.toString());
        assertEquals(0, queue.getPendingCount());
    }
}
