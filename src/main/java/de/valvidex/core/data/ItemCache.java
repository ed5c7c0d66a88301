package de.valvidex.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The last few frames, oldest first, found by their timestamp; adding beyond the capacity drops
 * the oldest.
 */
public class ItemCache {

    public final int capacity;
    public final List<FrameData> items = new ArrayList<>();

    public ItemCache(int capacity) {
        this.capacity = capacity;
    }

    public void add(FrameData frame) {
        items.add(frame);
        while (items.size() > capacity) {
            items.remove(0);
        }
    }

    public FrameData find(long timestamp) {
        for (FrameData frame : items) {
            if (frame.timestamp == timestamp) {
                return frame;
            }
        }
        return null;
    }

    public void remove(long timestamp) {
        FrameData frame = find(timestamp);
        if (frame != null) {
            items.remove(frame);
        }
    }

    /**
     * The newest frame, or the oldest when latest is false; null when empty.
     */
    public FrameData get(boolean latest) {
        if (items.isEmpty()) {
            return null;
        }
        return latest ? items.get(items.size() - 1) : items.get(0);
    }
}
