/*
 * Provides the base of the media sources, which sit at the head of a pipe and push frames to the
 * inputs attached to them. A subclass builds frames and calls dispatchFrame, which hands each
 * frame first to the frame receivers and then to every attached input that isCompatible accepts; a
 * paused or destroyed source drops frames. Adding or removing an input fires the ready listeners,
 * setPaused fires the paused listeners, and start and stop fire the state listeners, each only on
 * a real change. destroy detaches every input and marks the source suspended, after which frames
 * and control frames are ignored.
 */
package media.icelink;

import fm.icelink.sdp.MediaDescription;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media sources: the output half of a pipe. A source makes frames of its output
 * format and hands them, through dispatchFrame, to each connected input that takes them. It has
 * no outputs of its own, so what a pipe would ask of its outputs it answers for itself.
 */
public abstract class SourceElement<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TSource extends SourceElement<TIOutput, TIInput, TIInputCollection, TSource, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends BaseElement implements MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaOutput<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, Destroyable
{
    private static ILogger logger = Log.getLoggerFor(SourceElement.class);

    private final TFormat outputFormat;
    private final TIInputCollection inputs;
    private final List<Callback2<TFrame>> frameReceivers = new ArrayList<Callback2<TFrame>>();
    private final List<Action> readyListeners = new ArrayList<Action>();
    private final List<Action> pausedListeners = new ArrayList<Action>();
    private boolean paused;
    private boolean active;
    private boolean destroyed;
    /**
     * Timestamp of the first frame dispatched; -1 means no frame yet. dispatchFrame sets it only
     * while it is -1, so later frames never move it.
     */
    private long timestamp = -1;
    /**
     * A source begins as New and leaves it only through start or stop.
     */
    private SourceState state = SourceState.New;
    private final List<Callback2<TSource>> stateListeners = new ArrayList<Callback2<TSource>>();

    public SourceState getState()
    {
        return state;
    }

    public void addStateListener(Callback2<TSource> listener)
    {
        if (listener != null)
        {
            stateListeners.add(listener);
        }
    }

    /** Starts capturing; the state listeners hear of it. */
    public void start()
    {
        setState(SourceState.Started);
    }

    /** Stops capturing; the state listeners hear of it. */
    public void stop()
    {
        setState(SourceState.Stopped);
    }

    @SuppressWarnings("unchecked")
    private void setState(SourceState value)
    {
        if (state != value)
        {
            state = value;
            // Listeners run over a copy, so one that adds a listener while being notified does not
            // break the loop. The cast holds only if TSource is the concrete subclass itself.
            for (Callback2<TSource> listener : new ArrayList<Callback2<TSource>>(stateListeners))
            {
                listener.invoke((TSource) this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public SourceElement(TFormat outputFormat)
    {
        this.outputFormat = outputFormat;
        // createInputCollection runs inside this constructor, before the subclass's own field
        // initialisers, so an override must not rely on subclass fields.
        this.inputs = createInputCollection((TIOutput) this);
    }

    protected abstract TIInputCollection createInputCollection(TIOutput self);

    @Override
    public abstract String getDescription();

    public TFormat getFormat()
    {
        return outputFormat;
    }

    @Override
    public TFormat getOutputFormat()
    {
        return outputFormat;
    }

    /**
     * An input can take this source's frames when it is not done with input and has a format
     * compatible with the source's.
     */
    protected boolean isCompatible(TIInput input)
    {
        FormatBase inputFormat = input.getFormat();
        return !input.isInputReady() && inputFormat != null && inputFormat.isCompatibleWith(outputFormat);
    }

    /**
     * Hands a frame to the frame receivers and to each input that takes it (a copy each when
     * there are several). Nothing goes out while the source is paused or destroyed.
     */
    protected void dispatchFrame(TFrame frame)
    {
        if (destroyed || paused)
        {
            return;
        }
        // Only the first frame that gets past the pause and destroy check sets the timestamp.
        if (timestamp == -1)
        {
            timestamp = frame.getTimestamp();
        }
        try
        {
            // Frame receivers see the original frame before any input gets it.
            for (Callback2<TFrame> receiver : new ArrayList<Callback2<TFrame>>(frameReceivers))
            {
                receiver.invoke(frame);
            }
            // Targets are gathered first so their count is known before delivery. With three
            // compatible inputs each gets its own clone; with exactly one, that input gets the
            // original frame with no copy.
            ArrayList<TIInput> targets = new ArrayList<TIInput>();
            for (TIInput input : getInputs())
            {
                if (isCompatible(input))
                {
                    targets.add(input);
                }
            }
            for (TIInput input : targets)
            {
                input.receiveFrame(targets.size() > 1 ? frame.clone() : frame);
            }
        }
        catch (Exception e)
        {
            // One try covers all delivery, so an exception from a receiver or input is logged and
            // skips every later receiver and input for this frame only.
            logger.debugException(Strings.format("Media source ({0}) could not raise frame.", getDescription()), e);
        }
    }

    protected void setActive(boolean value)
    {
        active = value;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void addInput(TIInput input)
    {
        if (input == null)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot add null output to {0}.", getDescription())));
        }
        // An input with no format yet is accepted here. isCompatible still keeps it out of
        // delivery until it has a compatible format.
        if (input.getFormat() != null && !input.getFormat().isCompatibleWith(outputFormat))
        {
            throw new RuntimeException(new Exception(Strings.concat(new String[] {"Input format [", input.getFormat().toString(), "] of output (", input.getDescription(), ") is not compatible with output format [", outputFormat.toString(), "] of self (", getDescription(), ")."})));
        }
        // Ready listeners fire only when inputs.add returns true.
        if (inputs.add(input))
        {
            fireReady();
        }
    }

    @Override
    public boolean removeInput(TIInput input)
    {
        if (input == null)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot remove null output from {0}.", getDescription())));
        }
        if (inputs.remove(input))
        {
            fireReady();
            return true;
        }
        return false;
    }

    @Override
    public TIInput[] getInputs()
    {
        // Each call builds a fresh array, so callers may change the inputs while walking it.
        return inputs.toArray();
    }

    @Override
    public TIInput getInput()
    {
        return CommonUtils.firstOrNull(getInputs());
    }

    /**
     * True when no input takes this source's frames.
     */
    @Override
    public boolean isInputReady()
    {
        // With no inputs at all the loop does not run and the source counts as input-ready.
        for (TIInput input : getInputs())
        {
            if (isCompatible(input))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A source has no outputs, so nothing upstream holds it back.
     */
    @Override
    public boolean isOutputReady()
    {
        return true;
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void setPaused(boolean value)
    {
        // Setting the same value again fires nothing.
        if (paused != value)
        {
            paused = value;
            for (Action listener : new ArrayList<Action>(pausedListeners))
            {
                listener.invoke();
            }
        }
    }

    @Override
    public void addPausedListener(Action listener)
    {
        if (listener != null)
        {
            pausedListeners.add(listener);
        }
    }

    @Override
    public void notifyListener(Action listener)
    {
        // Removes a paused listener, matched by id through find when it has one.
        pausedListeners.remove(find(pausedListeners, listener));
    }

    @Override
    public void addListener(Action listener)
    {
        if (listener != null)
        {
            readyListeners.add(listener);
        }
    }

    @Override
    public void removeListener(Action listener)
    {
        readyListeners.remove(find(readyListeners, listener));
    }

    private void fireReady()
    {
        for (Action listener : new ArrayList<Action>(readyListeners))
        {
            listener.invoke();
        }
    }

    /**
     * Listeners are matched by id, so a new callback with the id of one added earlier finds it.
     */
    private static <T> T find(List<T> items, T item)
    {
        if (item instanceof IdentifiableBase)
        {
            // A match by id wins; otherwise the item itself is returned and List.remove matches it
            // by equals, doing nothing when absent.
            T found = Asn1Utils.findById(items, ((IdentifiableBase) item).getId());
            if (found != null)
            {
                return found;
            }
        }
        return item;
    }

    @Override
    public void addFrameReceiver(Callback2<TFrame> receiver)
    {
        if (receiver != null)
        {
            frameReceivers.add(receiver);
        }
    }

    @Override
    public void removeFrameReceiver(Callback2<TFrame> receiver)
    {
        frameReceivers.remove(find(frameReceivers, receiver));
    }

    /**
     * Control frames from the inputs (such as a request for a key frame) go to processControlFrames.
     */
    @Override
    public void setFormats(DataBuffer[] controlFrames)
    {
        // After destroy, control frames are dropped.
        if (!destroyed)
        {
            processControlFrames(controlFrames);
        }
    }

    protected void processControlFrames(DataBuffer[] controlFrames)
    {
    }

    /**
     * A source has nothing queued.
     */
    @Override
    public void flush()
    {
    }

    @Override
    public boolean isSuspended()
    {
        return destroyed;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * A source answers fixed values here: -1 for channel count, index and size, 0 for height.
     */
    @Override
    public int getChannelCount()
    {
        return -1;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    @Override
    public int getIndex()
    {
        return -1;
    }

    @Override
    public int getSize()
    {
        return -1;
    }

    @Override
    public RtpStreamInfo getSettings()
    {
        RtpStreamInfo settings = new RtpStreamInfo();
        settings.setSsrc(getTimestamp());
        return settings;
    }

    @Override
    public Failure createDescription(MediaDescription description, boolean asOffer, boolean bundled)
    {
        // Adds nothing to the media description; null means no failure.
        return null;
    }

    @Override
    public boolean destroy()
    {
        // A second call returns false and does nothing, so destroy runs its work once.
        if (destroyed)
        {
            return false;
        }
        destroyed = true;
        // getInputs gives an array, so removing inputs inside the loop is fine; each removal fires
        // the ready listeners.
        for (TIInput input : getInputs())
        {
            removeInput(input);
        }
        return true;
    }
}
