package de.valvidex.core.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps lists and maps that a screen needs but that don't go into its arguments; the arguments
 * carry the key that store hands back.
 */
public class ResultStore {

    public final Map<Long, Object> entries = new ConcurrentHashMap<>();
    public final AtomicLong nextKey = new AtomicLong();
    /**
     * Set while a screen that is being recreated still needs its list.
     */
    public boolean retained;

    public long store(Object value) {
        long key = nextKey.incrementAndGet();
        entries.put(key, value);
        return key;
    }
}
