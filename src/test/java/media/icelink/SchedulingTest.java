package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class SchedulingTest {

    @Test
    public void delayedActionRunsOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch ran = new CountDownLatch(1);
        DelayedInvoker invoker = new DelayedInvoker(arg -> {
            runs.incrementAndGet();
            ran.countDown();
        }, null);
        invoker.start(20);
        ran.await(5, TimeUnit.SECONDS);
        Thread.sleep(50);
        assertEquals(1, runs.get());
        assertFalse(invoker.cancel());

        DelayedInvoker cancelled = new DelayedInvoker(arg -> runs.incrementAndGet(), null);
        cancelled.start(50);
        cancelled.cancel();
        Thread.sleep(100);
        assertEquals(1, runs.get());
    }

    @Test
    public void dispatchQueueRunsItemsInOrder() {
        StringBuilder order = new StringBuilder();
        DispatchQueue<Integer> queue = new DispatchQueue<Integer>(item -> {
            if (item == 2) {
                throw new RuntimeException("item failed");
            }
            order.append(item);
        });
        for (int i = 1; i <= 4; i++) {
            queue.handle(i);
        }
        queue.waitUntilIdle();
        assertEquals("134", order.toString());
        assertEquals(0, queue.getPendingCount());
    }
}
