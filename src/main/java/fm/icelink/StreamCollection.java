/*
 * Keeps streams in insertion order behind the collection's own monitor. Every method is
 * synchronized, so each add, removal, count, copy and kind lookup sees the whole list at one
 * moment. getFirst can call getByType while holding the lock because Java monitors are reentrant.
 */
package fm.icelink;

import java.util.ArrayList;
import media.icelink.MediaKind;
import media.icelink.NegotiableStream;

/**
 * The streams a connection holds, in the order it adopted them.
 */
public class StreamCollection
{
    private final ArrayList<NegotiableStream> streams = new ArrayList<NegotiableStream>();

    /**
     * Appends in array order and keeps duplicates, so a stream added twice is counted twice.
     */
    public synchronized void addAll(NegotiableStream[] values)
    {
        for (NegotiableStream stream : values)
        {
            streams.add(stream);
        }
    }

    public synchronized boolean remove(NegotiableStream stream)
    {
        // Drops only the first equal entry and returns false when the stream is absent.
        return streams.remove(stream);
    }

    public synchronized int getCount()
    {
        return streams.size();
    }

    public synchronized NegotiableStream[] toArray()
    {
        // Returns a copy, so callers can walk it while others add or remove streams.
        return streams.toArray(new NegotiableStream[0]);
    }

    /**
     * The streams of one kind, in order.
     */
    @SuppressWarnings("unchecked")
    public synchronized <TStream extends NegotiableStream> ArrayList<TStream> getByType(MediaKind type)
    {
        ArrayList<TStream> list = new ArrayList<TStream>();
        for (NegotiableStream stream : streams)
        {
            if (stream.getType() == type)
            {
                // The cast is unchecked, so a caller that asks for the wrong subtype gets a
                // ClassCastException only where it uses an element.
                list.add((TStream) stream);
            }
        }
        return list;
    }

    /**
     * The first stream of one kind, or null.
     */
    public synchronized <TStream extends NegotiableStream> TStream getFirst(MediaKind type)
    {
        ArrayList<TStream> list = getByType(type);
        return list.isEmpty() ? null : list.get(0);
    }
}
