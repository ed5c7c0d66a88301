/*
 * Remembers one current object by its int key, the time it was last made current, and the time
 * between its last two changes. It also keeps a map of directed links between keys, stored as
 * decimal strings. Subclasses supply toKey and fromKey to convert objects to keys and back.
 * addLink records that a may lead to b, and tryRefresh makes a current only if the current object
 * links to it, updating both times. Link reads and writes and the refresh all run under
 * lastTimeLock.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class TimedRelationCache<T>
{
    /**
     * Holds the current key.
     */
    private int key;

    private HashMap<String, ArrayList<String>> links = new HashMap<String, ArrayList<String>>();

    private Object lastTimeLock = new Object();

    protected abstract int toKey(T o);

    public TimedRelationCache(T o)
    {
        // Both times start at -1, so the first touch records a time but no interval.
        setLastTime(-1);
        setInterval(-1);
        touch(toKey(o));
    }

    /**
     * Holds the interval.
     */
    private long interval;

    /**
     * Sets the interval.
     * @param value The value.
     */
    private void setInterval(long value)
    {
        interval = value;
    }

    private void touch(int key)
    {
        // Times are Stopwatch ticks. Example: touches at ticks 100 and 350 leave lastTime 350 and
        // interval 250.
        long newLastTime = Stopwatch.now();

        if (this.getLastTime() != -1)
        {
            setInterval(newLastTime - this.getLastTime());
        }

        setLastTime(newLastTime);
        this.key = key;
    }

     /**
     * Holds the last time.
     */
    private long lastTime;

    private void setLastTime(long value)
    {
        lastTime = value;
    }

    public void addLink(T a, T b)
    {
        String aKey = IntegerFormatter.format(toKey(a));
        String bKey = IntegerFormatter.format(toKey(b));

        synchronized (lastTimeLock)
        {
            ValueHolder2<ArrayList<String>> value = new ValueHolder2<ArrayList<String>>(null);
            boolean hasKey = MapUtil.getIfPresent(links, aKey, value);
            ArrayList<String> links = value.getValue();
            if (!hasKey)
            {
                HashMap<String, ArrayList<String>> linksMap = this.links;
                MapUtil.asMap(linksMap);
                links = new ArrayList<String>();
                MapUtil.putEntry(linksMap, aKey, links);
            }

            // A target that is already in the list is not added again, so each link appears only
            // once.
            if (!links.contains(bKey))
                links.add(bKey);
        }
    }

    protected abstract T fromKey(int key);

    public boolean hasLink(T a)
    {
        String aKey = IntegerFormatter.format(toKey(a));
        synchronized (lastTimeLock)
        {
            ValueHolder2<ArrayList<String>> value = new ValueHolder2<ArrayList<String>>(null);
            // Looks up the list of the current key, not of a, so the result tells whether the
            // current object links to a.
            boolean hasKey = MapUtil.getIfPresent(links, IntegerFormatter.format(this.getKey()), value);
            ArrayList<String> links = value.getValue();
            if (!hasKey)
                return false;

            return links.contains(aKey);
        }
    }

    public long getIntervalSeconds()
    {
        long interval = this.getInterval();
        // The -1 sentinel is passed through unchanged; otherwise integer division drops any part
        // of a second.
        if (interval == -1)
            return -1;

        return interval / TimeUnits.ticksPerSecond();
    }

    public long getInterval()
    {
        return interval;
    }

    public T getObject()
    {
        return fromKey(this.key);
    }

    protected int getKey()
    {
        return key;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public boolean tryRefresh(T a)
    {
        synchronized (lastTimeLock)
        {
            // The check and the touch run under one lock, so no addLink or other refresh can run
            // between them; the nested lock in hasLink is reentrant.
            if (!hasLink(a))
                return false;
            touch(toKey(a));
            return true;
        }
    }
}
