/*
 * Gathers video sources and passes their frames to registered frame handlers, and each frame's
 * size to size handlers. addSource hooks up the sources: each track in a VideoBranch feeds
 * onRawBuffer, while the first raw-format FrameRateNode or SourceB becomes the single
 * processed-frame source that feeds onFrameProcessed. Once that source is chosen, raw buffers from
 * branch tracks are ignored. Every delivered frame goes through dispatchFrame, which resolves any
 * pending grabFrame promise under lock and then calls the frame handlers; updateSize then records
 * lastSize and notifies the size handlers. If the first source added is a TrackedStream, its state
 * changes start and stop all sources.
 */
package media.icelink;

import java.util.ArrayList;

/**
* Represents a source of video frames.
*
*/
public class VideoTrack extends SourceContainer<SourceB, ItemList, FrameRateNode, SourceList, TrackSet, TrackedStream, MediaTrackBase, AggregateMediaConstraints, VideoTrack, VideoBranch, EventArgs, VideoFrame, FrameCollection, VideoFormat> implements ExtendedHandler, Toggleable
{
    // Properties / Methods

    private void attachOptional(TrackSet source)
    {
        // Null is skipped, so the no-argument constructor and a null track array leave the track
        // with no sources.
        if (source != null)
        {
            addSource(source);
        }
    }

    /**
     * Frames arrive from onRawBuffer or onFrameProcessed, and a null frame reaches neither a grab
     * nor any handler.
     */
    private void dispatchFrame(VideoFrame frame)
    {
        if (frame != null)
        {
            // The unlocked check avoids taking the lock on every frame when no grab is waiting.
            // The field is read again under lock because grabFrame or another frame may change it
            // in between.
            if (pendingGrab != null)
            {
                Promise<VideoFrame> pendingGrabCopy = null;

                // The promise is taken and cleared in one locked step, so only one frame resolves
                // a given grab. Clearing it lets grabFrame accept the next request.
                synchronized (lock)
                {
                    pendingGrabCopy = pendingGrab;

                    if (pendingGrabCopy != null)
                    {
                        pendingGrab = null;
                    }
                    else
                    {
                        pendingGrabCopy = null;
                    }
                }

                // Resolving outside the lock keeps promise callbacks from running while lock is
                // held.
                if (pendingGrabCopy != null)
                {
                    pendingGrabCopy.resolve(frame);
                }
            }

            // The field is read once, so the null check and the call use the same reference.
            Handler2<VideoFrame> frameDispatcher = this.frameDispatcher;
            if (frameDispatcher != null)
            {
                frameDispatcher.invoke(frame);
            }
        }
    }

    /**
     * These accepts overrides decide by a type test alone.
     */
    @Override
    protected boolean acceptsGroup(TrackSet source)
    {
        return source instanceof VideoBranch;
    }

    @Override
    protected boolean acceptsSession(TrackSet source)
    {
        return source instanceof FrameRateNode;
    }

    @Override
    protected boolean acceptsVideoTrack(TrackSet source)
    {
        return source instanceof SourceB;
    }

    @Override
    protected boolean acceptsVideoSource(TrackSet source)
    {
        return source instanceof MediaTrackBase;
    }

    @Override
    protected boolean acceptsAudioSource(TrackSet source)
    {
        return source instanceof TrackedStream;
    }

    @Override
    protected boolean acceptsAudioStream(TrackSet source)
    {
        return source instanceof VideoStream;
    }

    /**
     * This is the processed-frame path from primarySource or secondarySource. Grabs and frame
     * handlers see the frame before the size handlers do.
     */
    private void onFrameProcessed(EventArgs e)
    {
        VideoFrame lastFrame = e.getFrame();
        dispatchFrame(lastFrame);
        updateSize(lastFrame);
    }

    /**
     * Branch track frames pass through only while neither a FrameRateNode nor a SourceB has been
     * chosen, so that only one path delivers frames.
     */
    private void onRawBuffer(VideoFrame frame)
    {
        if (primarySource == null && secondarySource == null)
        {
            dispatchFrame(frame);
            updateSize(frame);
        }
    }

    /**
     * Only the first-added TrackedStream calls this. Started starts all sources through the base
     * class, Stopped stops them, and any other state is ignored.
     */
    private void onSourceStateChange(TrackedStream source)
    {
        SourceState sourceState = source.getState();
        if (sourceState == SourceState.Started)
        {
            super.startSources();
        }
        else if (sourceState == SourceState.Stopped)
        {
            super.stopSources();
        }
    }

    /**
     * lastSize is updated even when no size handler is registered, so getSize always reflects the
     * latest delivered frame.
     */
    private void updateSize(VideoFrame frame)
    {
        if (frame != null)
        {
            Size3 size = lastSize = new Size3(frame.getWidth(), frame.getHeight());
            Handler2<Size3> sizeDispatcher = this.sizeDispatcher;
            if (sizeDispatcher != null)
            {
                sizeDispatcher.invoke(size);
            }
        }
    }

    private java.util.List<Handler2<VideoFrame>> frameHandlers = new java.util.ArrayList<Handler2<VideoFrame>>();

    /**
     * Null handlers are ignored, and the dispatcher is created on the first add. Duplicates are
     * kept, so a handler added twice runs twice per frame.
     */
    public void addFrameHandler(Handler2<VideoFrame> handler)
    {
        if (handler != null)
        {
            if (frameDispatcher == null)
            {
                frameDispatcher = new Handler2<VideoFrame>()
                {
                    @Override
                    public void invoke(VideoFrame frame)
                    {
                        // Iterating a copy lets a handler add handlers during a call without a
                        // ConcurrentModificationException. Handlers added this way first run on
                        // the next frame.
                        ArrayList<Handler2<VideoFrame>> i_frameHandlers = new ArrayList<Handler2<VideoFrame>>(frameHandlers);

                        for (Handler2<VideoFrame> i_handler : i_frameHandlers)
                        {
                            i_handler.invoke(frame);
                        }
                    }
                };
            }
            frameHandlers.add(handler);
        }
    }

    private java.util.List<Handler2<Size3>> sizeHandlers = new java.util.ArrayList<Handler2<Size3>>();

    /**
     * Same lazy-dispatcher and duplicate rules as addFrameHandler, applied to frame sizes.
     */
    public void addSizeHandler(Handler2<Size3> handler)
    {
        if (handler != null)
        {
            if (sizeDispatcher == null)
            {
                sizeDispatcher = new Handler2<Size3>()
                {
                    @Override
                    public void invoke(Size3 size)
                    {
                        // The snapshot protects iteration if a handler adds or removes size
                        // handlers while it runs.
                        ArrayList<Handler2<Size3>> i_sizeHandlers = new ArrayList<Handler2<Size3>>(sizeHandlers);
                        for (Handler2<Size3> i_handler : i_sizeHandlers)
                        {
                            i_handler.invoke(size);
                        }
                    }
                };
            }
            sizeHandlers.add(handler);
        }
    }

    /**
     * For a NamedHandler, the stored entry that Collections2.findById returns for its id is
     * removed instead, so a fresh instance with the same id can undo an earlier registration.
     */
    public void removeSizeHandler(Handler2<Size3> handler)
    {
        if (handler instanceof NamedHandler)
        {
            Handler2<Size3> existingHandler = Collections2.findById(sizeHandlers, ((NamedHandler)handler).getId());
            if (existingHandler != null)
            {
                handler = existingHandler;
            }
        }

        sizeHandlers.remove(handler);
        // Once the list is empty, the dispatcher is dropped and updateSize skips dispatch until a
        // handler is added again.
        if (sizeHandlers.size() == 0)
        {
            sizeDispatcher = null;
        }
    }

    private Handler2<VideoFrame> frameDispatcher = null;
    private Handler2<Size3> sizeDispatcher = null;

    /**
     * Starts at 0 by 0, so getSize returns that until the first frame arrives.
     */
    private Size3 lastSize = new Size3(0, 0);
    /**
     * At most one of primarySource and secondarySource is ever set, because each assignment
     * requires both to be null.
     */
    private FrameRateNode primarySource;
    private SourceB secondarySource;
    private ArrayList<TrackSet> sources = new ArrayList<TrackSet>();
    /**
     * Guards only pendingGrab.
     */
    private Object lock = new Object();
    /**
     * Holds the single outstanding grab, or null when none is waiting.
     */
    private Promise<VideoFrame> pendingGrab;

    @Override
    protected void addSource(TrackSet source)
    {
        // Each child track reports to this track through a named frame handler that forwards into
        // onRawBuffer.
        if (source instanceof VideoBranch)
        {
            VideoBranch videoBranch = (VideoBranch)source;
            VideoTrack[] videoTracks = videoBranch.getTracks();
            for (VideoTrack track : videoTracks)
            {
                track.addFrameHandler(new NamedHandler<VideoFrame>()
                {
                    @Override
                    public void invoke(VideoFrame frame)
                    {
                        onRawBuffer(frame);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.VideoTrack.track_OnRawBuffer";
                    }
                });
            }
        }
        else
        {
            // A FrameRateNode is listened to only if its format is raw and no processed source
            // exists yet. Later candidates are still stored in sources but get no frame listener.
            if (source instanceof FrameRateNode)
            {
                FrameRateNode frn = (FrameRateNode)source;
                VideoFormat f = frn.getFormat();
                if (f != null && f.isRaw() && primarySource == null && secondarySource == null)
                {
                    primarySource = frn;
                    frn.addFrameListener(new IdentifiedCallback<EventArgs>()
                    {
                        @Override
                        public void invoke(EventArgs e)
                        {
                            onFrameProcessed(e);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.VideoTrack.rawSize_OnProcessFrame";
                        }
                    });
                }
            }

            // The same rule applies to SourceB. Since primarySource is assigned first, an object
            // that is both types is listened to only as a FrameRateNode.
            if (source instanceof SourceB)
            {
                SourceB s = (SourceB)source;
                VideoFormat f = s.getFormat();
                if (f != null && f.isRaw() && primarySource == null && secondarySource == null)
                {
                    secondarySource = s;
                    s.addFrameReceiver(new IdentifiedCallback<EventArgs>()
                    {
                        @Override
                        public void invoke(EventArgs e)
                        {
                            onFrameProcessed(e);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.VideoTrack.rawSize_OnProcessFrame";
                        }
                    });
                }
            }
        }

        // Listen for state change.
        if (Lists.size(sources) == 0 && source instanceof TrackedStream)
        {
            // sources is still empty here, so only the very first source can drive start and stop.
            // TrackedStreams added later get no state listener.
            TrackedStream trackedStream = (TrackedStream)source;
            trackedStream.addStateListener(new IdentifiedCallback<TrackedStream>()
            {
                @Override
                public void invoke(TrackedStream source)
                {
                    onSourceStateChange(source);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.VideoTrack.source_OnStateChange";
                }
            });
        }

        // The add comes after the state-listener test so that the emptiness check sees the list as
        // it was before this source.
        sources.add(source);
    }

    /**
    * Gets all attached sources.
    */
    @Override
    public TrackSet[] getSources()
    {
        // Returns a new array, so changing it does not alter sources.
        return sources.toArray(new TrackSet[0]);
    }


    @Override
    protected media.icelink.FrameRateNode[] toSessionArray(java.util.ArrayList<media.icelink.FrameRateNode> list)
    {
        // Converts the base class's typed list to an array.
        return list.toArray(new media.icelink.FrameRateNode[0]);
    }

    @Override
    protected media.icelink.SourceB[] toVideoTrackArray(java.util.ArrayList<media.icelink.SourceB> list)
    {
        return list.toArray(new media.icelink.SourceB[0]);
    }

    @Override
    protected media.icelink.VideoBranch createGroup(media.icelink.VideoTrack[] childTracks)
    {
        // Wraps child tracks in a VideoBranch, the same type addSource subscribes to track by
        // track.
        return new media.icelink.VideoBranch(childTracks);
    }

    /**
    * The device inputs (such as cameras) that the track's first source can capture from.
    */
    public Future<SourceInput[]> getSourceInputs()
    {
        // Uses the first TrackedStream in insertion order. With none, it returns an
        // already-resolved promise holding an empty array.
        for (TrackSet source : sources)
        {
            if (source instanceof TrackedStream)
            {
                return ((TrackedStream)source).getSourceInputs();
            }
        }
        Promise<SourceInput[]> none = new Promise<SourceInput[]>();
        none.resolve(new SourceInput[0]);
        return none;
    }

    public Size3 getSize()
    {
        return lastSize;
    }

    /**
    * Grabs the next available video frame from the video track. Note that only one frame can be grabbed from a track at a time. You must wait for the result before grabbing again.
    *
    * @return
    * Returns a promise, later resolving with the next video frame.
    *
    */
    public Future<VideoFrame> grabFrame()
    {
        // The next frame through dispatchFrame resolves the stored promise. For example, two calls
        // before any frame: the first resolves with that frame, and the second is rejected at
        // once.
        Promise<VideoFrame> promise = new Promise<VideoFrame>();
        synchronized (lock)
        {
            if (pendingGrab == null)
            {
                pendingGrab = promise;
            }
            else
            {
                promise.reject(new Exception("Please wait for the previous frame to be grabbed before attempting another."));
            }
        }

        return promise;
    }

    // Constructors

    /**
    * Creates a source of video frames.
    *
    */
    public VideoTrack()
    {
        super();

        attachOptional(null);
    }

    /**
    * Creates a source of video frames.
    *
    * @param source A video source.
    */
    public VideoTrack(TrackSet source)
    {
        super();

        attachOptional(source);
    }

    /**
    * Creates a source of video frames.
    *
    * @param sources A list of video tracks.
    */
    public VideoTrack(media.icelink.VideoTrack[] sources)
    {
        super();

        // The array is wrapped in a VideoBranch so addSource subscribes to each track's frames. A
        // null array leaves no sources.
        attachOptional(sources != null ? new VideoBranch(sources) : null);
    }

}
