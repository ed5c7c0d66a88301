package media.icelink;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.sdp.MediaDescription;

/**
 * Subclasses supply processBuffer, releaseResources, createOutputCollection and getDescription.
 * Frames are handled only while the state is Initialized and the track is not paused.
 */
public abstract class MediaSink <TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TSink extends MediaSink<TIOutput, TIOutputCollection, TIInput, TSink, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends MediaComponentBase implements MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaFilter<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, Destroyable
{
	private static ILogger log = Log.getLoggerFor(MediaSink.class);

	/*
    Fields
    */

	private List<Action> changeHandlers = new ArrayList<Action>();
	private List<Callback2<TFrame>> frameListeners;
	private Callback2<TSink> stateChangedHandler;

	private Action changedEvent;
	private Callback2<TFrame> frameEnded;
	private Callback2<TFrame> frameStarted;
	private BiAction<TFrame, java.lang.Exception> errorHandler;

	private TFormat format;
	private ProcessingMode mode;
	private EmptyPlaceholder syncContext;
	
	private boolean passthrough;
	private volatile LifecycleState state;
	private DispatchHandler<TFrame> frameQueue;
	private TIOutputCollection outputs;
	
	private boolean outputsPaused;
	private long startTime;
	private boolean lastPaused;
	
	/**
	 * Volatile because destroy polls these flags without taking stateLock and waits until all
	 * three are false.
	 */
	private volatile boolean processing;
	private volatile boolean flushing;
	private volatile boolean dispatching;
	
	private Object stateLock;
	private boolean enabled;

	/*
    Methods
    */
	public MediaSink()
	{
		frameListeners = new ArrayList<Callback2<TFrame>>();

		frameStarted = null;
		frameEnded = null;
		stateChangedHandler = null;
		errorHandler = null;
		changedEvent = null;

		outputsPaused = false;
		lastPaused = false;

		state = LifecycleState.Initialized;
		stateLock = new Object();

		processing = false;
		dispatching = false;
		flushing = false;
		
		// -1 marks the timestamp offset as unset, and processFrame then leaves the frame's offset
		// alone.
		latency = -1;
		
		name = null;
		
		paused = false;
		
        index = -1;
        priority = -1;

		initialize(null);
	}

	public MediaSink(TFormat format)
	{
		frameListeners = new ArrayList<Callback2<TFrame>>();

		frameStarted = null;
		frameEnded = null;
		stateChangedHandler = null;
		errorHandler = null;
		changedEvent = null;

		outputsPaused = false;
		lastPaused = false;

		state = LifecycleState.Initialized;
		stateLock = new Object();

		processing = false;
		dispatching = false;
		flushing = false;
		
		latency = -1;
		
		name = null;
		
		paused = false;
		
        index = -1;
        priority = -1;

		initialize(format);
	}
	
	private void onInputPausedChanged() {
		this.updateOutputsPaused();
	}

	/**
	 * Creates the output collection for the current track.
	 * @param track The current track.
	 * @return The output collection.
	 */
	protected abstract TIOutputCollection createOutputCollection(TIInput track);

    /**
     * Accepts a synchronization context; the sink ignores it.
     * @param syncContext The synchronization context.
     */
    public void setSyncContext(EmptyPlaceholder syncContext) {

    }

	protected void beforeProcessBuffer(TFrame frame, TBuffer buffer)
	{
		
	}

	protected abstract void processBuffer(TFrame frame, TBuffer buffer);

	protected void afterProcessBuffer(TFrame frame, TBuffer buffer)
	{
		
	}

	/**
	 * Releases internal component resources.
	 */
	protected abstract void releaseResources();

	private void initialize(TFormat format)
	{
		// In synchronous mode receiveFrame processes each frame on the calling thread.
		mode = ProcessingMode.Synchronous;

		setFormat(format);
		// This runs from the base constructor, so a subclass override sees its own fields still at
		// their default values.
		outputs = createOutputCollection((TIInput)this);
	}
	
	private boolean processFrame(TFrame frame) {
		if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isPaused())
        {
            try
            {
                processing = true;

				// The state is checked again after processing is set. A destroy that switched to
				// Destroying after the first check is then seen here, and its wait loop cannot
				// miss a frame in flight.
				if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isPaused()) {
					updateOutputsPaused();

					// Frames with no buffer in this sink's format are skipped but still count as
					// handled, so the method returns true.
					TBuffer buffer = (TBuffer) frame.findBufferByFormat(getFormat());
					if (buffer != null) {
						if (Strings.isNullOrEmpty(buffer.getLabel()))
						{
							buffer.setLabel(super.getId());
						}

						if (isPassthrough())
						{
							buffer.mute();
						}
						
						if (this.getTimestamp2() != -1) {
			                frame.setPtsOffset(this.getTimestamp2());
			            }
						
						if (this.getName() != null) {
							frame.setChannelLayout(this.getName());
						}
						
						frame.getPtsOffset();
						frame.getChannelLayout();

						// frameStarted runs before the buffer hooks. frameEnded runs in a finally
						// block, so it also fires when a hook throws.
						if (frameStarted != null)
						{
							frameStarted.invoke(frame);
						}
						try
						{
							beforeProcessBuffer(frame, buffer);
							processBuffer(frame, buffer);
							afterProcessBuffer(frame, buffer);
						}
						finally
						{
							if (frameEnded != null)
							{
								frameEnded.invoke(frame);
							}
						}
					}
				}

				return true;
            }
            catch (java.lang.Exception ex2)
            {
				// A failure is logged and passed to errorHandler, and the method returns false
				// instead of rethrowing.
				log.debugException(Strings.format("Media sink ({0}) could not process frame.", this.getDescription()), ex2);

                if (errorHandler != null)
                {
                    errorHandler.invoke(frame, ex2);
                }
            }
            finally
            {
                processing = false;
            }
		}

		return false;
	}
	
    private void setFormat(TFormat value) {
        format = value;
    }

	private void setState(LifecycleState value)
	{
		// The handler runs while stateLock is held, and only when the state actually changes.
		synchronized (stateLock) {
			if (!Asn1Utils.areEqual(state, value))
			{
				state = value;
	
				if (stateChangedHandler != null)
				{
					stateChangedHandler.invoke((TSink)this);
				}
			}
		}
	}
	
	private boolean updateOutputsPaused()
	{
		// The outputs count as paused unless at least one is ready, so an empty output set reads
		// as paused. firePaused runs only on a change.
		boolean paused = true;

		for (TIOutput wire: getOutputs())
		{
			if (wire.isOutputReady())
			{
				paused = false;
				break;
			}
		}

		if (!Asn1Utils.areEqual(outputsPaused, paused))
		{
			outputsPaused = paused;

			this.firePaused();
		}

		return paused;
	}
	
	private void validateInputFormat(TIOutput output)
	{
		if (!(output instanceof FormatlessElement))
		{
			// The first output that is not a NegotiableStream sets the format when none is set.
			// Every later such output must be compatible with it, or a RuntimeException is thrown.
			if (getFormat() == null)
			{
				setFormat((TFormat) output.getOutputFormat().clone());
			}

			if (!output.getOutputFormat().isCompatibleWith(getFormat()))
			{
				throw new RuntimeException(new Exception(Strings.concat(new String[] { "Output format [", output.getOutputFormat().toString(), "] of input (", output.getDescription(), ") is not compatible with input format [", getFormat().toString(), "] of self (", this.getDescription(), ")." })));
			}
		}
	}
	
	private Future<Object> attachSyncContext(Promise<Object> promise, EmptyPlaceholder ctx)
	{
		// The promise is resolved on a background worker, so the returned future may still be
		// pending when this returns. The context is stored only when it differs.
		if (Asn1Utils.areEqual(ctx, syncContext))
		{
			final Promise<Object> finalPromise = promise;
			BackgroundWorker.runAsync(new Action() {
				public void invoke() {
					finalPromise.resolve(null);
				}
			});
		}
		else
		{
			final EmptyPlaceholder finalCtx = ctx;
			final Promise<Object> finalPromise = promise;
			BackgroundWorker.runAsync(new Action() {
				public void invoke() {
					MediaSink.this.syncContext = finalCtx;

					finalPromise.resolve(null);
				}
			});
		}

		return promise;
	}

	/*
    Properties
    */
	/**
	 * The format of the signal which must be supplied by this input.
	 * @return The format of the signal which must be supplied by this input.
	 */
	public TFormat getFormat()
	{
		return format;
	}

	/**
	 * The input's processing mode.
	 * @return The input's processing mode.
	 */
	public ProcessingMode getMode()
	{
		return mode;
	}

	/**
	 * The first output track on this filter.
	 * @return The first output track on this filter.
	 */
	public TIOutput getFirstOutput()
	{
		return (TIOutput) outputs.peek();
	}

	/**
	 * Gets the outputs of the filter component.
	 * @return The outputs of the filter component.
	 */
	public TIOutput[] getOutputs()
	{
		return (TIOutput[]) outputs.toArray();
	}
	
	/**
     * Gets the synchronization context.
     */
    public EmptyPlaceholder getSyncContext() {
        return syncContext;
    }
	
	/**
	 * Whether or not the track is currently enabled.
	 * @return Whether or not the track is currently enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Sets whether or not the track is currently enabled.
	 */
	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	/**
	 * As for pipes, the enabled flag keeps frames away: a pipe sends a frame only to the inputs for which this is false.
	 */
	public boolean isInputReady()
	{
		return isEnabled();
	}

    /**
     * Gets the synchronization contexts.
     * @return A future that resolves to an empty array.
     */
    public Future<EmptyPlaceholder[]> getSyncContextArray() {
        // Always resolves at once to an empty array.
        DeferredArray promise = new Promise<>();
        promise.resolve(new EmptyPlaceholder[0]);
        return promise;
    }
	
	/**
	 * Whether or not the sink is currently active.
	 * @return Whether or not the sink is currently active.
	 */
	public boolean isActive()
	{
		return isPassthrough();
	}

	/**
	 * Sets whether or not the sink is currently active.
	 * @param active Whether or not the sink is currently active.
	 */
	public void setActive(boolean active)
	{
		setPassthrough(active);
	}

	/**
	 * Whether or not the sink is in passthrough mode.
	 * @return Whether or not the sink is in passthrough mode.
	 */
	public boolean isPassthrough()
	{
		return passthrough;
	}

	/**
	 * Sets whether or not the sink is in passthrough mode.
	 * @param passthrough Whether or not the sink is in passthrough mode.
	 */
	public void setPassthrough(boolean passthrough)
	{
		this.passthrough = passthrough;
	}

	/**
	 * The current state of the track.
	 * @return The current state of the track.
	 */
	public LifecycleState getState()
	{
		return state;
	}
	
	/**
	 * The time at which the track started.
	 * @return The time at which the track started.
	 */
	public long getStartTime()
	{
		return startTime;
	}
	
	private long latency;

	/**
	 * The amount of latency in the media pipeline for the supplied signal format.
	 * @return The amount of latency in the media pipeline for the supplied signal format.
	 */
	public long getLatencyFor(TFormat format)
	{

		return this.getStartTime();
	}
	
	private String name;
	
	/**
	 * The name of the track.
	 * @return The name of the track.
	 */
	public String getName()
	{
		return name;
	}
	
	private int index;
	
	private int priority;
	
	/**
	 * The level of the track.
	 * @return The level of the track.
	 */
	public int getLevel()
	{
		return priority;
	}
	
	/**
	 * The timestamp offset of the track.
	 * @return The timestamp offset of the track.
	 */
	public long getTimestamp2() 
	{
		return latency;
	}

	/**
	 * A descriptive string for this component.
	 * @return A descriptive string for this component.
	 */
	public abstract String getDescription();

	/**
	 * A descriptive string for this input filter.
	 * @return A descriptive string for this input filter.
	 */
	public String toString()
	{
		return Strings.format("{0} ({1})", getDescription(), getFormat() == null ? "" : getFormat().getDescription());
	}
	
	protected Failure createDescription(MediaDescription mediaDescription, boolean sending, boolean addLine) {
		return null;
	}
	
	/**
	 * Negotiates the specified {@link fm.icelink.sdp.MediaDescription MediaDescription} instance.
	 * @param mediaDescription The media description.
     * @param sending A value indicating whether or not the update is for sending
     * or receiving.
     * @param addLine A value indicating whether or not the attribute lines will be added.
     * @return The error state, if any, of the operation.
	 */
	public Failure negotiate(MediaDescription mediaDescription, boolean sending, boolean addLine) {
		return createDescription(mediaDescription, sending, addLine);
	}
	
	/**
	 * Immediately releases all resources used by this component.
	 * @return Value indicating whether or not the instance successfully destroyed itself.
	 */
	public boolean destroy() {
		LifecycleState backupState;
        synchronized (stateLock) {
            // A destroy already running on another thread throws. A second destroy after
            // completion returns true without doing any work.
            if (getState() == LifecycleState.Destroying) {
                throw new RuntimeException(new Exception("A media sink cannot be destroyed while it is being destroyed on a different thread."));
            }
			else if (getState() == LifecycleState.Destroyed) {
				return true;
			}
            backupState = getState();
            setState(LifecycleState.Destroying);
		}

		log.logTrace(Strings.format("Media sink ({0}) is being destroyed.", getDescription()));

		// Polls every 10 ms with no timeout, so a frame that never finishes blocks destroy
		// indefinitely.
		while (processing || dispatching || flushing) {
			BackgroundWorker.sleep(10);
		}

		try {
			releaseResources();

			synchronized (stateLock) {
				setState(LifecycleState.Destroyed);
			}

			outputs.release();

			if (frameQueue != null) {
				frameQueue.destroy();
				frameQueue = null;
			}

			log.logTrace(Strings.format("Media sink ({0}) has been destroyed.", getDescription()));

			return true;
		} 
		catch (Exception ex2) {
			synchronized (stateLock) {
				this.setState(backupState);
			}
			log.logTrace(Strings.format("Media sink ({0}) could not be destroyed.", getDescription()));
			return false;
		}
	}
	
	public boolean removeOutput(TIOutput output) 
	{
		// A null output throws; otherwise the result is false when the collection does not accept
		// the change.
		if (output == null)
        {
			throw new RuntimeException(new Exception(Strings.format("Cannot remove null input from {0}.", getDescription())));
		}

        boolean queueingResult = outputs.remove(output);
        if (queueingResult)
        {
			output.notifyListener(new Identifiable() {
					public void invoke() {
						onInputPausedChanged();
					}
					public String getId() {
						// The fixed id lets listener removal find a matching handler by id,
						// because each call builds a new anonymous instance.
						return "fm.icelink.MediaSink<TIOutput,TIOutputCollection,TIInput,TSink,TFrame,TBuffer,TBufferCollection,TFormat>.inputPausedChanged";
					}
			});

            updateOutputsPaused();
            return true;
        }
        return false;
		
	}

	public void addOutput(TIOutput output) 
	{
		if (output == null)
        {
			throw new RuntimeException(new Exception(Strings.format("Cannot add null input to {0}.", getDescription())));
		}

        validateInputFormat(output);

        boolean queueingResult = outputs.add(output);
        if (queueingResult)
        {
            output.addPausedListener(new Identifiable() {
					public void invoke() {
						onInputPausedChanged();
					}
					public String getId() {
						return "fm.icelink.MediaSink<TIOutput,TIOutputCollection,TIInput,TSink,TFrame,TBuffer,TBufferCollection,TFormat>.inputPausedChanged";
					}
			});

            updateOutputsPaused();
        }
	}
	
	public void setLatency(long latency) {
		this.latency = latency;
	}
	
	public void applyPaused(boolean paused) {
		setPaused(paused);
	}
	
	private boolean paused;
	
	/**
	 * Whether or not the track is currently paused.
	 * @return Whether or not the track is currently paused.
	 */
	public boolean isPaused() {
		return paused;
	}
	
	/**
     * Sets the pause state of the track.
     * @param paused The new pause state of the track.
     */
    public void setPaused(boolean paused) {
		
        this.paused = paused;

        updatePausedState();
    }
	
	/**
	 * Removes a handler for changes of the paused state.
	 * @param handler The handler.
	 */
	public void removeListener(Action handler) 
	{
		if (handler instanceof Identifiable)
        {
			// An Identifiable handler is matched by id, so a fresh wrapper with the same id
			// removes the stored instance.
			Action foundHandler = Asn1Utils.findActionById(changeHandlers, ((Identifiable) handler).getId());
            if (foundHandler != null)
            {
                handler = foundHandler;
            }
        }

        changeHandlers.remove(handler);
        // Clearing changedEvent lets fireChanged do nothing while no handlers remain; addListener
        // builds it again on demand.
        if (changeHandlers.size() == 0)
        {
            changedEvent = null;
        }
	}

	public void addListener(Action handler)
	{
		if (handler != null)
        {
            if (changedEvent == null) {
				final List<Action> finalChangeHandlers = changeHandlers;
				// Handlers are called from a copy of the list, so a handler may add or remove
				// listeners during dispatch.
				changedEvent = new Action() {
					public void invoke() {
						for (Action changeHandler : new ArrayList<Action>(finalChangeHandlers))
						{
							changeHandler.invoke();
						}
					}
				};
			}

            changeHandlers.add(handler);
        }
	}

	protected void fireChanged()
	{
		if (changedEvent != null)
		{
			changedEvent.invoke();
		}
	}

	protected void firePaused()
	{
		if (pausedEvent != null)
		{
			pausedEvent.invoke();
		}
	}

	private Action pausedEvent;

	public boolean refreshPausedState()
	{
		return updatePausedState();
	}

	protected boolean updatePausedState()
	{
		boolean paused = isPaused();

		// Fires only when the paused flag differs from the last value seen, so repeated
		// setPaused(true) calls notify once.
		if (!Asn1Utils.areEqual(lastPaused, paused))
		{
			lastPaused = paused;

			fireChanged();
		}

		return paused;
	}

	public Future<Object> startWithSyncContext(EmptyPlaceholder syncContext) {

		Promise<Object> promise = new Promise<Object>();

        return attachSyncContext(promise, syncContext);
	}
	
	public RtpStreamInfo getStats()
	{
		RtpStreamInfo stats = new RtpStreamInfo();
		stats.setStreamId(this.getName());
		stats.setSsrc(this.getTimestamp2());
		stats.setDeactivated(this.isPaused());
		stats.setBitrate(this.getLevel());
		
		return stats;
	}
	
	/**
	 * Adds a frame listener callback, invoked before each frame is processed.
	 * @param callback The callback.
	 */
	public void addFrameListener(final Callback2<TFrame> callback)
	{
		if (callback != null)
        {
			if (frameStarted == null)
			{
				final List<Callback2<TFrame>> finalFrameListeners = frameListeners;
				// Built lazily and dropped again by removeFrameListener when the list empties, so
				// processFrame skips the call when no listeners exist.
				frameStarted = new Callback2<TFrame>() {
					public void invoke(TFrame frame) {
						for (Callback2<TFrame> frameListener : new ArrayList<Callback2<TFrame>>(finalFrameListeners))
						{
							frameListener.invoke(frame);
						}
					}
				};
			}

            frameListeners.add(callback);
        }
	}

	/**
	 * Removes a frame listener callback.
	 * @param callback The callback.
	 */
	public void removeFrameListener(Callback2<TFrame> callback)
	{
		if (callback instanceof NamedHandler)
        {
			Callback2<TFrame> foundCallback = Asn1Utils.findCallbackById(frameListeners, ((NamedHandler) callback).getId());
            if (foundCallback != null)
            {
                callback = foundCallback;
            }
        }

        frameListeners.remove(callback);
        if (frameListeners.size() == 0)
        {
            frameStarted = null;
        }
	}

	/**
	 * The number of channels in this track.
	 * @return The number of channels in this track.
	 */
	public int getChannelCount2() 
	{
		return index;
	}
	
	public boolean receiveFrame(TFrame frame) {
		if (Asn1Utils.areEqual(getMode(), ProcessingMode.Synchronous))
        {
            return processFrame(frame);
        }
		else if (Asn1Utils.areEqual(getMode(), ProcessingMode.Asynchronous)) {
            // Pin all buffers before queueing the frame.
            MediaBuffer[] buffers = frame.getBufferArray();
            for (MediaBuffer buffer : buffers) {
                buffer.pinBuffers();
            }

            frameQueue.handle(frame);
            return true;
        }

        // Any mode other than the two handled ones rejects the frame.
        return false;
	}
}
