package media.icelink;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe int counter. The no-argument constructor starts it at 0.
 */
public class AtomicCounter {

    AtomicInteger counter;

    /** 
     * Returns a new instance of AtomicCounter.
    */
    public AtomicCounter() {
        counter = new AtomicInteger();
    }

    /** 
     * Atomically add to the current value.
     * @param operand Number to add.
     * @return New counter value.
    */
    public int add(int operand) {
        return counter.addAndGet(operand);
    }

    /** 
     * Sets the counter to the exchange value if it equals the compare value.
     * @param compare Value to compare.
     * @param exchange Value to set counter.
     * @return The counter value read before the comparison.
    */
    public int compareAndSwap(int compare, int exchange) {
        // Retry until the value read either differs from compare or is the one that
        // compareAndSet swapped, so the returned value always matches the comparison.
        int old;
        do {
            old = counter.get();
            if (old != compare) {
                return old;
            }
        } while (!counter.compareAndSet(compare, exchange));
        return old;
    }

    /** 
     * Atomically decrement the current value by one.
     * @return New counter value.
    */
    public int decrement() {
        return counter.decrementAndGet();
    }

    /** 
     * Atomically get the current counter value.
     * @return Current counter value.
    */
    public int get() {
        return counter.get();
    }

    /** 
     * Atomically increment the current value by one.
     * @return New counter value.
    */
    public int increment() {
        return counter.incrementAndGet();
    }

    /** 
     * Atomically subtract from the current value.
     * @param operand Number to subtract.
     * @return New counter value.
    */
    public int subtract(int operand) {
        // Negating Integer.MIN_VALUE gives itself back, so subtract(Integer.MIN_VALUE) adds it.
        // Results wrap on overflow.
        return counter.addAndGet(-operand);
    }

    /** 
     * Returns a new instance of AtomicCounter.
     * @param initialValue Initial counter value.
    */
    public AtomicCounter(int initialValue) {
        counter = new AtomicInteger(initialValue);
    }

}
