package media.icelink;

import java.util.ArrayList;

/**
 * The queue of a synchronizer pipe. It holds each frame until the other synchronizers of its
 * group (setChildren) have said, through setTimestamp2, that they have got as far as the frame's
 * system time (plus the pipe's latency), then hands it to the handler. So the
 * frames of all streams of a group come out in the order of their system time. A frame with no
 * system time, or a pipe with no group, is handed on at once.
 */
class MediaPipeBase<TBuffer, TBufferCollection, TFormat, TFrame extends MediaFrame<?, ?, ?, ?>>
{
    private final MediaKind kind;
    private final Handler2<TFrame> outputFrameHandler;
    private final ArrayList<TFrame> frames = new ArrayList<TFrame>();
    private final ArrayList<Long> times = new ArrayList<Long>();
    private TimedNode[] children = new TimedNode[0];
    private long peerTimestamp = Long.MIN_VALUE;
    private boolean announcing;
    private Thread announcer;

    public MediaPipeBase(MediaKind kind, Handler2<TFrame> outputFrameHandler)
    {
        this.kind = kind;
        this.outputFrameHandler = outputFrameHandler;
    }

    public MediaKind getKind()
    {
        return kind;
    }

    /**
     * Sets the synchronizers of the group; with recurse, each of them gets the same group.
     */
    public void setChildren(boolean recurse, TimedNode[] nodes)
    {
        synchronized (frames)
        {
            children = nodes == null ? new TimedNode[0] : nodes;
        }
        if (recurse)
        {
            for (TimedNode node : children)
            {
                node.setChildren(false, children);
            }
        }
    }

    /**
     * Another synchronizer of the group has got as far as this system time.
     */
    public void setTimestamp2(long timestamp)
    {
        // The pipe's own announcement comes back to it when it is one of its group.
        if (announcing && announcer == Thread.currentThread())
        {
            return;
        }
        synchronized (frames)
        {
            peerTimestamp = Math.max(peerTimestamp, timestamp);
        }
        release();
    }

    public void synchronize(TFrame frame, long latency)
    {
        // An audio frame's system time is its start time; a video frame has its own field.
        long time = frame instanceof EventArgs ? ((EventArgs) frame).getSystemTimestamp() : frame.getStartTime();
        TimedNode[] group;
        synchronized (frames)
        {
            group = children;
            if (time < 0 || group.length == 0)
            {
                time = Long.MIN_VALUE;
            }
            else
            {
                time += latency;
            }
            int index = frames.size();
            while (index > 0 && times.get(index - 1) > time)
            {
                index--;
            }
            frames.add(index, frame);
            times.add(index, time);
        }
        if (time != Long.MIN_VALUE)
        {
            announcer = Thread.currentThread();
            announcing = true;
            try
            {
                for (TimedNode node : group)
                {
                    node.setTimestamp2(time);
                }
            }
            finally
            {
                announcing = false;
                announcer = null;
            }
        }
        release();
    }

    private void release()
    {
        while (true)
        {
            TFrame frame;
            synchronized (frames)
            {
                if (frames.isEmpty() || times.get(0) > peerTimestamp)
                {
                    return;
                }
                times.remove(0);
                frame = frames.remove(0);
            }
            outputFrameHandler.invoke(frame);
        }
    }

    public void destroy()
    {
        synchronized (frames)
        {
            frames.clear();
            times.clear();
            children = new TimedNode[0];
        }
    }
}
