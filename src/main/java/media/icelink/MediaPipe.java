/*
 * A generic media pipe that passes frames from the elements in its outputs collection to the
 * elements in its inputs collection. receiveFrame takes a frame either on the caller's thread or
 * through a dispatch handler. processFrame(frame) picks the buffer that matches the input format,
 * stamps it and hands it to the abstract processFrame. raiseFrame rescales the frame when the
 * clock rates differ and copies it out to every eligible input. Control frames go to handlers and
 * back to the outputs. All of these paths run only while the state is Initialized, and each sets a
 * volatile busy flag that destroy polls before it tears the pipe down.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.List;
import fm.icelink.diagnostics.LatencyTimer;
import fm.icelink.diagnostics.Timers;
import fm.icelink.sdp.MediaDescription;

/// <summary>
/// Base implementation of a media pipe.
/// </summary>
public abstract class MediaPipe<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TPipe extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends BaseElement implements MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaSource<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, MediaFilter<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, Destroyable
{
    /**
     * One logger is shared by all instances; the frame, control and destroy paths use it to log
     * failures they swallow.
     */
    private static ILogger logger = Log.getLoggerFor(MediaPipe.class);

    @Override
    public boolean isOutputReady()
    {
        // Nothing is stored here: each call recomputes the value through refreshOutputsReady, and
        // that call may fire the paused changed event as a side effect.
        return refreshOutputsReady();
    }

    /**
     * Returns true only when no element of outputs reports isOutputReady, so an empty outputs
     * collection yields true. Because outputsDrained starts false, the first call with no ready
     * outputs stores true and fires firePausedChanged once.
     */
    private boolean refreshOutputsReady()
    {
        boolean newOutputsDrained = true;
        for (TIOutput output : getOutputs())
        {
            if (output.isOutputReady())
            {
                newOutputsDrained = false;
                break;
            }
        }

        // The event fires only on a transition, so repeated polls that get the same answer notify
        // no one.
        if (!Asn1Utils.areEqual(outputsDrained, newOutputsDrained))
        {
            outputsDrained = newOutputsDrained;
            firePausedChanged();
        }

        return newOutputsDrained;
    }

    /**
     * The check is skipped for a FormatlessElement. When this pipe has no input format yet, it
     * adopts a clone of the first output's output format, so the first formatted output fixes the
     * format that every later one must match. Because the compatibility test runs after that
     * adoption, the first output is compared against its own clone.
     */
    private void validateOutput(TIOutput output)
    {
        if (!(output instanceof FormatlessElement))
        {
            if (getFormat() == null)
            {
                // copy the format of the first output.
                setInputFormat((TFormat)output.getOutputFormat().clone());
            }

            if (!output.getOutputFormat().isCompatibleWith(getFormat()))
            {
                throw new RuntimeException(new Exception(Strings.concat(new String[]{"Output format [", output.getOutputFormat().toString(), "] of input (", output.getDescription(), ") is not compatible with input format [", getFormat().toString(), "] of self (", getDescription(), ").",})));
            }
        }
    }

    /**
     * Cached result of the last refreshInputsReady call; it starts true, so the first call that
     * computes false fires the ready changed event.
     */
    private boolean inputsReady = true;

    /**
     * The result is true when either the enabled or the disabled flag is set. Otherwise it is true
     * only if the output format is non-empty and no input passes canConnect. Example: both flags
     * false, a non-empty output format and two inputs, one of which canConnect accepts, gives
     * false. An empty output format gives false whatever the inputs are.
     */
    private boolean refreshInputsReady()
    {
        boolean newInputsReady = false;

        if (isEnabled() || isOutputDisabled())
        {
            newInputsReady = true;
        }
        else
        {
            if (!getOutputFormat().isEmpty())
            {
                newInputsReady = true;
                for (TIInput input : getInputs())
                {
                    if (canConnect(input))
                    {
                        newInputsReady = false;
                        break;
                    }
                }
            }
        }

        if (!Asn1Utils.areEqual(inputsReady, newInputsReady))
        {
            inputsReady = newInputsReady;
            fireReadyChanged();
        }

        return newInputsReady;
    }

    /**
     * An input that reports isInputReady is rejected first, and so is one whose format is null or
     * incompatible with this pipe's output format. A value of -1 counts as unknown and skips its
     * comparison. Example: with getIndex 2 and an input getChannelCount2 of 3 the input is
     * rejected; with getIndex -1 the same input passes that test.
     */
    protected boolean canConnect(TIInput input)
    {
        if (input.isInputReady())
        {
            return false;
        }

        TFormat outputFormat = getOutputFormat();
        FormatBase inputFormat = input.getFormat();

        if (inputFormat != null && inputFormat.isCompatibleWith(outputFormat))
        {
            int index = getIndex();
            int inputChannels = input.getChannelCount2();

            if (inputChannels != -1 && index != -1 && inputChannels > index)
            {
                return false;
            }

            int level = getSize();
            int inputLevel = input.getLevel();

            if (inputLevel != -1 && level != -1 && inputLevel < level)
            {
                // input level cannot be less than this pipe's level.
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Inputs with a null format are accepted without a check. Only a FormatlessElement or a null
     * format avoids the compatibility test against this pipe's output format.
     */
    private void validateInput(TIInput input)
    {
        if (!(input instanceof FormatlessElement))
        {
            if (input.getFormat() != null && !input.getFormat().isCompatibleWith(getOutputFormat()))
            {
                throw new RuntimeException(new Exception(Strings.concat(new String[]{"Input format [", input.getFormat().toString(), "] of output (", input.getDescription(), ") is not compatible with output format [", getOutputFormat().toString(), "] of self (", getDescription(), ").",})));
            }
        }
    }

    @Override
    public int getChannelCount()
    {
        // The walk starts from channelCountBase, which is -1 unless assigned. It takes
        // MinMaxHelper.maxInt with each output's count, then passes the result through
        // MinMaxHelper.clampInt with getSize() and getIndex().
        int channelCount = channelCountBase;

        for (TIOutput output : getOutputs())
        {
            channelCount = MinMaxHelper.maxInt(channelCount, output.getChannelCount());
        }

        return MinMaxHelper.clampInt(channelCount, getSize(), getIndex());
    }

    /// <summary>
    /// Gets the height of the first output, or 0 if there is none.
    /// </summary>
    @Override
    public int getHeight()
    {
        // getOutput is the peek of the outputs collection, so only one upstream element is
        // consulted here.
        TIOutput output = getOutput();
        if (output != null)
        {
            return output.getHeight();
        }
        else
        {
            return 0;
        }
    }

    /**
     * setFormats calls this hook after its listener. Unless a subclass overrides it, the same
     * array is re-raised to the control handlers and to the upstream outputs.
     */
    protected void processControlFrames(DataBuffer[] attachments)
    {
        // raise control frames.
        raiseControlFrames(attachments);
    }

    @Override
    public String getName()
    {
        // A non-null streamLabel wins. Otherwise the first input that reports a non-null name
        // supplies it, in the collection's order, and null means nothing had one.
        String name = streamLabel;
        if (name != null)
        {
            return name;
        }

        for (TIInput input : getInputs())
        {
            name = input.getName();
            if (name != null)
            {
                return name;
            }
        }

        return null;
    }

    private boolean suspended;

    @Override
    public boolean isSuspended()
    {
        return suspended;
    }

    /**
     * True only when the enabled and disabled flags are both set; for example, setDisabled(true)
     * sets both and makes this true.
     */
    public boolean isActive2()
    {
        return isEnabled() && isOutputDisabled();
    }

    /**
     * Returns the peek of the outputs collection; getHeight and flush act through this single
     * element.
     */
    public TIOutput getOutput()
    {
        return outputs.peek();
    }

    @Override
    public Failure createDescription(MediaDescription description, boolean asOffer, boolean bundled)
    {
        // The subclass hook getLocalMedia is consulted first. Then each output is asked in order,
        // and the loop stops as soon as a non-null Failure appears. The check comes before each
        // call, so the last output's failure is returned when the loop ends.
        Failure failure = getLocalMedia(description, asOffer, bundled);
        for (TIOutput output : getOutputs())
        {
            if (failure != null)
                return failure;
            failure = output.createDescription(description, asOffer, bundled);
        }
        return failure;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Subscribers to the ready changed event; the readyChanged dispatcher iterates over a copy of
     * this list.
     */
    private List<Action> readyListeners = new ArrayList<Action>();

    @Override
    public boolean receiveFrame(TFrame frame)
    {
        // In Synchronous mode the frame is processed on the caller's thread and that result is
        // returned. In Asynchronous mode the frame is handed to frameSink and true is returned
        // without waiting for processing. Any other mode, including null, returns false and drops
        // the frame.
        if (Asn1Utils.areEqual(getProcessingMode(), ProcessingMode.Synchronous))
        {
            return processFrame(frame);
        }
        else if (Asn1Utils.areEqual(getProcessingMode(), ProcessingMode.Asynchronous))
        {
            for (MediaBuffer buffer : frame.getBufferArray())
            {
                // Buffers are pinned only on the asynchronous path, before the frame is handed to
                // frameSink; the synchronous path passes them on unpinned.
                buffer.pinBuffers();
            }

            frameSink.handle(frame);

            return true;
        }

        return false;
    }

    public boolean isInputPaused()
    {
        return inputPaused;
    }

    public TIOutput[] getOutputs()
    {
        return outputs.toArray();
    }

    @Override
    public TIInput getInput()
    {
        return inputs.peek();
    }

    public boolean isOutputDisabled()
    {
        return disabled;
    }

    @Override
    public long getTimestamp()
    {
        // The value set through setTimestamp wins when it is not -1. Otherwise the first output
        // with a value other than -1 supplies it, and -1 means none is known.
        long ts = timestamp;
        if (ts != -1)
        {
            return ts;
        }

        for(TIOutput output : getOutputs())
        {
            ts = output.getTimestamp();
            if (ts != -1)
            {
                return ts;
            }
        }

        return -1;
    }

    public boolean isOutputPaused()
    {
        return outputPaused;
    }

    /**
     * Set to Synchronous by initialize, so frames are processed inline unless the mode is changed.
     */
    private ProcessingMode processingMode;

    public ProcessingMode getProcessingMode()
    {
        return processingMode;
    }

    @Override
    public TIInput[] getInputs()
    {
        return inputs.toArray();
    }

    /// <summary>
    /// Flushes the first output.
    /// </summary>
    @Override
    public void flush()
    {
        TIOutput output = getOutput();
        if (output != null)
        {
            output.flush();
        }
    }

    /**
     * The pipe starts Initialized; the frame and control paths run only in this state, and changes
     * go through setState under stateLock.
     */
    private LifecycleState state = LifecycleState.Initialized;

    /// <summary>
    /// Gets the state of the pipe.
    /// </summary>
    public LifecycleState getState()
    {
        return state;
    }

    private boolean finished = false;

    @Override
    public boolean isActive()
    {
        // A finished pipe counts as active on its own; otherwise any active output makes it
        // active.
        if (finished) return true;

        for (TIOutput output : getOutputs())
        {
            if (output.isActive())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * getLatencyValue returns this field, and getLatencyFor adds it to the downstream latency.
     */
    private long latency;

    public long getLatencyValue()
    {
        return latency;
    }

    @Override
    public void setFormats(DataBuffer[] formats)
    {
        // The state is checked before and after processingControl is set. destroy first moves to
        // Destroying and then waits for the flag, so either destroy sees the flag and waits, or
        // this method sees the new state and does nothing. The listener runs before
        // processControlFrames, and any exception is logged and swallowed.
        if (Asn1Utils.areEqual(state, LifecycleState.Initialized))
        {
            processingControl = true;
            try
            {
                if (Asn1Utils.areEqual(state, LifecycleState.Initialized))
                {
                    Callback2<DataBuffer[]> listener = controlFrameListener;
                    if (listener != null)
                    {
                        listener.invoke(formats);
                    }

                    processControlFrames(formats);
                }
            }
            catch (Exception t)
            {
                logger.debugException(Strings.format("Media pipe ({0}) could not process control frames.", getDescription()), t);
            }
            finally
            {
                processingControl = false;
            }
        }
    }

    @Override
    public void setLatency(long latency)
    {
        // The value is stored as sourceTimestamp. getTimestamp2 prefers it over the inputs'
        // values, and processFrame applies it as the frame offset.
        sourceTimestamp = latency;
    }

    @Override
    public long getTimestamp2()
    {
        // Mirrors getTimestamp but walks the inputs instead of the outputs: sourceTimestamp first,
        // then the first input value other than -1, then -1.
        long ts = sourceTimestamp;
        if (ts != -1)
        {
            return ts;
        }

        for (TIInput input : getInputs())
        {
            ts = input.getTimestamp2();
            if (ts != -1)
            {
                return ts;
            }
        }

        return -1;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    private List<Callback2<TFrame>> outputFrameListeners = new ArrayList<Callback2<TFrame>>();

    /// <summary>
    /// Adds a listener that is invoked before a frame is processed.
    /// </summary>
    /// <param name="value">Listener delegate.</param>
    @Override
    public void addFrameListener(final Callback2<TFrame> value)
    {
        // A null value is ignored. The first add creates the outputFrameListener dispatcher, which
        // copies the list on every invocation so a listener may add or remove listeners while
        // frames are dispatched. Adding the same listener twice makes it run twice per frame.
        if (value != null)
        {
            if (outputFrameListener == null)
            {
                outputFrameListener = new Callback2<TFrame>()
                {
                    @Override
                    public void invoke(TFrame frame)
                    {
                        List<Callback2<TFrame>> frameListeners = new ArrayList<Callback2<TFrame>>(outputFrameListeners);
                        for (Callback2<TFrame> listener : frameListeners)
                        {
                            (listener).invoke(frame);
                        }
                    }
                };
            }
            outputFrameListeners.add(value);
        }
    }

    protected void fireReadyChanged()
    {
        // The delegate is read into a local first, so removeListener setting the field to null
        // between the check and the call cannot cause a null dereference.
        Action listener = readyChanged;
        if (listener != null)
        {
            listener.invoke();
        }
    }

    /// <summary>
    /// Fires the pipe's paused changed event.
    /// </summary>
    protected void firePausedChanged()
    {
        // The same local-copy pattern as fireReadyChanged, here for the dispatcher that
        // notifyListener sets to null.
        Action listener = pausedChanged;
        if (listener != null)
        {
            listener.invoke();
        }
    }

    @Override
    public void addInput(TIInput input)
    {
        // A null argument throws before validation. validateInput may also throw, and then the
        // collection is left unchanged.
        if (input == null)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot add null output to {0}.", getDescription())));
        }

        validateInput(input);
        if (inputs.add(input))
        {
            // The subscription is made only when the collection accepted the input. Its fixed id
            // string is repeated in removeInput, so a removal that matches by id, as
            // removeListener here does, finds the instance registered here.
            input.addListener(new Identifiable()
            {
                @Override
                public void invoke()
                {
                    refreshInputsReadyDelegate();
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaPipe<TIOutput,TIOutputCollection,TIInput,TIInputCollection,TPipe,TFrame,TBuffer,TBufferCollection,TFormat>.outputDisabledChanged";
                }
            });
            // Recomputed immediately because the new input may now pass canConnect and flip the
            // ready state.
            refreshInputsReady();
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
            // A fresh Identifiable is passed here; only its id can match the listener added in
            // addInput.
            input.removeListener(new Identifiable()
            {
                @Override
                public void invoke()
                {
                    refreshInputsReadyDelegate();
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaPipe<TIOutput,TIOutputCollection,TIInput,TIInputCollection,TPipe,TFrame,TBuffer,TBufferCollection,TFormat>.outputDisabledChanged";
                }
            });
            refreshInputsReady();
            return true;
        }
        return false;
    }

    /**
     * An output that fails validateOutput throws before it is added. On a first formatted output,
     * validateOutput may also set this pipe's input format.
     */
    @Override
    public void addOutput(TIOutput output)
    {
        if (output == null)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot add null input to {0}.", getDescription())));
        }

        validateOutput(output);
        if (outputs.add(output))
        {
            // The pipe subscribes to the output's paused changed event, so any change there
            // recomputes the outputsDrained state.
            output.addPausedListener(new Identifiable()
            {
                @Override
                public void invoke()
                {
                    refreshOutputsReadyDelegate();
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaPipe<TIOutput,TIOutputCollection,TIInput,TIInputCollection,TPipe,TFrame,TBuffer,TBufferCollection,TFormat>.inputPausedChanged";
                }
            });
            refreshOutputsReady();
        }
    }

    @Override
    public boolean removeOutput(TIOutput output)
    {
        if (output == null)
        {
            throw new RuntimeException(new Exception(Strings.format("Cannot remove null input from {0}.", getDescription())));
        }

        if (outputs.remove(output))
        {
            // notifyListener, as implemented in this class, removes a paused listener by matching
            // its id, which undoes the subscription made in addOutput.
            output.notifyListener(new Identifiable()
            {
                @Override
                public void invoke()
                {
                    refreshOutputsReadyDelegate();
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.MediaPipe<TIOutput,TIOutputCollection,TIInput,TIInputCollection,TPipe,TFrame,TBuffer,TBufferCollection,TFormat>.inputPausedChanged";
                }
            });
            refreshOutputsReady();
            return true;
        }
        return false;
    }

    private void refreshInputsReadyDelegate()
    {
        // Gives the listener in addInput and removeInput a single method to call for the
        // recomputation.
        refreshInputsReady();
    }

    /**
     * Empty hook called just before the abstract processFrame, with the same frame and matching
     * buffer.
     */
    protected void preProcess(TFrame frame, TBuffer buffer)
    {
    }

    private boolean processFrame(TFrame frame)
    {
        // Frames are rejected while the enabled flag is set or the state is not Initialized. The
        // double check around processingFrame mirrors setFormats so destroy can wait safely. A
        // frame with no buffer in the input format still returns true without being processed. An
        // exception returns false after logging and calling frameErrorListener.
        if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isEnabled())
        {
            processingFrame = true;
            try
            {
                if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isEnabled())
                {
                    // The outputs' readiness is recomputed for every frame, so paused changed
                    // listeners see transitions as frames arrive.
                    refreshOutputsReady();

                    // The buffer is chosen by this pipe's input format; processFrame, preProcess
                    // and afterProcess all receive this one buffer.
                    MediaBuffer buffer = frame.findBufferByFormat(getFormat());

                    if (buffer != null)
                    {
                        if (Strings.isNullOrEmpty(buffer.getLabel()))
                        {
                            // default the label to this pipe's ID.
                            buffer.setLabel(getId());
                        }

                        if (isInputPaused())
                        {
                            buffer.mute();
                        }

                        // The offset comes from getTimestamp2, which walks the inputs when
                        // sourceTimestamp is -1, so one frame may consult the inputs twice.
                        if (getTimestamp2() != -1)
                        {
                            // apply the offset.
                            frame.setPtsOffset(getTimestamp2());
                        }

                        if (getName() != null)
                        {
                            // apply name.
                            frame.setChannelLayout(getName());
                        }

                        // update the latest ts.
                        lastFrameTime = frame.getPtsOffset();

                        // lastFrameTime, stored just above, is what raiseControlFrames later
                        // stamps onto timed attachments whose timestamp is 0.
                        Callback2<TFrame> listener = outputFrameListener;
                        if (listener != null)
                        {
                            listener.invoke(frame);
                        }

                        try
                        {
                            // Timing starts here and ends in raiseFrame, so the measured span runs
                            // from the start of processing until the result is raised. The local
                            // copy guards against destroy setting the field to null.
                            LatencyTimer diagnostics = this.diagnostics;
                            if (diagnostics != null)
                            {
                                diagnostics.markStart();
                            }

                            preProcess(frame, (TBuffer) buffer);

                            processFrame(frame, (TBuffer) buffer);

                            afterProcess(frame, (TBuffer) buffer);
                        }
                        finally
                        {
                            // This finally runs before the outer catch, so frameFinished sees the
                            // frame even when preProcess, processFrame or afterProcess throws.
                            Callback2<TFrame> finishedListener = frameFinished;
                            if (finishedListener != null)
                            {
                                finishedListener.invoke(frame);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                logger.debugException(Strings.format("Media pipe ({0}) could not process frame.", getDescription()), e);

                BiAction<TFrame, Exception> errorListener = frameErrorListener;
                if (errorListener != null)
                {
                    errorListener.invoke(frame, e);
                }
                return false;
            }
            finally
            {
                processingFrame = false;
            }

            return true;
        }

        return false;
    }

    /// <summary>
    /// Performs any actions required after the frame has been processed.
    /// </summary>
    /// <param name="frame">Frame.</param>
    /// <param name="buffer">Buffer.</param>
    protected void afterProcess(TFrame frame, TBuffer buffer)
    {

    }

    /**
     * Called from initialize and from validateOutput, where the first formatted output's format is
     * adopted.
     */
    private void setInputFormat(TFormat inputFormat)
    {
        this.inputFormat = inputFormat;
    }

    private void setOutputFormat(TFormat outputFormat)
    {
        this.outputFormat = outputFormat;
    }

    /// <summary>
    /// Changes the pipe state.
    /// </summary>
    /// <param name="state">The state.</param>
    private void setState(LifecycleState state)
    {
        // Listeners are notified only on an actual change. The callback runs while stateLock is
        // held, so a slow listener delays any other thread in destroy or setState.
        synchronized (stateLock)
        {
            if (!Asn1Utils.areEqual(this.state, state))
            {
                this.state = state;
                Callback2<TPipe> listener = stateChangedListener;
                if (listener != null)
                {
                    ((Callback2) listener).invoke(this);
                }
            }
        }
    }

    /// <summary>
    /// Adds a listener to the pipe's ready changed event.
    /// </summary>
    /// <param name="listener">Listener delegate.</param>
    @Override
    public void addListener(Action listener)
    {
        // A null listener is ignored. The first add creates the readyChanged dispatcher, which
        // iterates a copy so listeners can unsubscribe during dispatch.
        if (listener != null)
        {
            // add event to attach listeners.

            if (readyChanged == null)
            {
                readyChanged = new Action()
                {
                    @Override
                    public void invoke()
                    {
                        List<Action> readyListeners = new ArrayList<Action>(MediaPipe.this.readyListeners);
                        for (Action listener : readyListeners)
                        {
                            (listener).invoke();
                        }
                    }
                };
            }
            readyListeners.add(listener);
        }
    }

    /// <summary>
    /// Adds a listener to the pipe's paused changed event.
    /// </summary>
    /// <param name="listener">Listener delegate.</param>
    @Override
    public void addPausedListener(Action listener)
    {
        // Works the same way as addListener but for the paused changed event, which
        // refreshOutputsReady fires.
        if (listener != null)
        {
            if (pausedChanged == null)
            {
                pausedChanged = new Action()
                {
                    @Override
                    public void invoke()
                    {
                        List<Action> pausedListeners = new ArrayList<Action>(MediaPipe.this.pausedListeners);
                        for (Action listener : pausedListeners)
                        {
                            (listener).invoke();
                        }
                    }
                };
            }
            pausedListeners.add(listener);
        }
    }

    protected void raiseFrame(TFrame frame)
    {
        // Frames are raised only while Initialized and while the disabled flag is clear. The
        // raisingFrame flag is set between two state checks so destroy either waits for it or this
        // call does nothing. Any exception is logged and swallowed, and nothing reports it to the
        // caller.
        if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isOutputDisabled())
        {
            LatencyTimer diagnostics = this.diagnostics;
            if (diagnostics != null)
            {
                diagnostics.markEnd();
            }

            raisingFrame = true;
            try
            {
                if (Asn1Utils.areEqual(state, LifecycleState.Initialized) && !isOutputDisabled())
                {
                    // Only the last buffer of the frame is labelled and muted here, unlike
                    // processFrame, which picks its buffer by format.
                    MediaBuffer buffer = frame.getLastBuffer();

                    if (buffer != null)
                    {
                        if (Strings.isNullOrEmpty(buffer.getLabel()))
                        {
                            // default the label to this pipe's ID.
                            buffer.setLabel(getId());
                        }

                        if (isOutputPaused())
                        {
                            buffer.mute();
                        }
                    }

                    if (getTimestamp() != -1)
                    {
                        // apply the offset.
                        frame.setPtsOffset(getTimestamp());
                    }

                    // Despite their names, these two locals hold the clock rates of the input and
                    // output formats.
                    int inputChannels = getFormat().getClockRate();
                    int outputChannels = getOutputFormat().getClockRate();

                    // rescale when the input and output formats differ.
                    if (inputChannels != outputChannels)
                    {
                        // The anchors are captured once, from the first frame that needs
                        // rescaling, and reused for the pipe's lifetime. For example, with clock
                        // rates 48000 and 90000, the first frame's getEndTime and getPts are
                        // stored, and every later rescale call receives those same two values.
                        if (inputTimestamp == -1)
                        {
                            inputTimestamp = frame.getEndTime();
                        }

                        if (outputTimestamp == -1)
                        {
                            outputTimestamp = frame.getPts();
                        }
                        frame.rescale(inputTimestamp, outputTimestamp, inputChannels, outputChannels);
                    }

                    // Listeners added through addFrameReceiver run here, after stamping and
                    // rescaling and before the fan-out.
                    Callback2<TFrame> listener = inputFrameListener;
                    if (listener != null)
                    {
                        listener.invoke(frame);
                    }

                    try
                    {
                        // The array is treated as a working copy: ineligible inputs are replaced
                        // with null instead of being removed from the collection. An input is
                        // dropped when it reports isInputReady, when this pipe has no output
                        // format, or when a non-empty output format is incompatible with the
                        // input's format. An empty output format accepts every input.
                        TIInput[] outputs = getInputs();
                        if (ArrayLengths.objectArrayLength(outputs) > 0)
                        {
                            // remove anything that is disabled or does not match the output format.

                            for (int i = 0; i < ArrayLengths.objectArrayLength(outputs); i++)
                            {
                                TIInput output = outputs[i];

                                TFormat selfOutputFormat = getOutputFormat();

                                if (output.isInputReady() || selfOutputFormat == null || (!selfOutputFormat.isEmpty() && !selfOutputFormat.isCompatibleWith((TFormat)output.getFormat())))
                                {
                                    outputs[i] = null;
                                }
                            }

                            // determine number of compatible outputs so we know if should clone the frame.

                            int outputsValid = 0;
                            for (int i = 0; i < ArrayLengths.objectArrayLength(outputs); i++)
                            {
                                if (outputs[i] != null)
                                {
                                    outputsValid++;
                                }
                            }

                            // Each receiver gets its own clone when two or more are eligible.
                            // Example: of three inputs, one reports isInputReady; the other two
                            // each get a clone and the original frame is passed to no one.
                            if (outputsValid > 1)
                            {
                                // clone frames for all outputs.
                                for (int i = 0; i < ArrayLengths.objectArrayLength(outputs); i++)
                                {
                                    TIInput output = outputs[i];

                                    if (output != null)
                                    {
                                        output.receiveFrame((TFrame)frame.clone());
                                    }
                                }
                            }
                            else if (outputsValid == 1)
                            {
                                // send to the single output (in this case frame does not need to be cloned).
                                for (int i = 0; i < ArrayLengths.objectArrayLength(outputs); i++)
                                {
                                    TIInput output = outputs[i];
                                    if (output != null)
                                    {
                                        output.receiveFrame(frame);
                                    }
                                }
                            }
                            else if (Log.isVerboseEnabled())
                            {
                                if (ArrayLengths.objectArrayLength(outputs) > 0)
                                {
                                    logger.verbose("Discarding frame. All outputs disabled.");
                                }
                                else
                                {
                                    logger.verbose("Discarding frame. No outputs.");
                                }
                            }
                        }
                    }
                    finally
                    {
                        // inputFrameFinished runs even when a receiver throws; the exception then
                        // reaches the outer catch and is only logged.
                        Callback2<TFrame> finishedListener = inputFrameFinished;
                        if (finishedListener != null)
                        {
                            finishedListener.invoke(frame);
                        }
                    }
                }
            }
            catch (Exception t)
            {
                logger.debugException(Strings.format("Media pipe ({0}) could not raise frame.", getDescription()), t);
            }
            finally
            {
                raisingFrame = false;
            }
        }
    }

    @Override
    public long getLatencyFor(TFormat outputFormat)
    {
        // The latency adds up down the chain: this pipe's value plus the first compatible input's
        // getLatencyFor. Example: an own latency of 5 and a first compatible input reporting 12
        // give 17; with no compatible input the result is 5.
        for (TIInput input : getInputs())
        {
            FormatBase inputFormat = input.getFormat();

            if (inputFormat != null && inputFormat.isCompatibleWith(outputFormat))
            {
                return getLatencyValue() + input.getLatencyFor(outputFormat);
            }
        }

        return getLatencyValue();
    }

    @Override
    public boolean isPaused()
    {
        // The paused flag maps onto outputPaused, which raiseFrame reads to mute the outgoing
        // buffer.
        return isOutputPaused();
    }

    @Override
    public void setPaused(boolean value)
    {
        setOutputPaused(value);
    }

    /// <summary>
    /// Raises a single control frame.
    /// </summary>
    /// <param name="attachments">Control frame.</param>
    protected void raiseControlFrame(DataBuffer attachments)
    {
        // Wraps one attachment in a one-element array so the batch path below handles it.
        raiseControlFrames(new DataBuffer[]{attachments});
    }

    protected void raiseControlFrames(DataBuffer[] attachments)
    {
        // The same double check and busy flag as the frame paths let destroy wait for a control
        // raise already under way.
        if (Asn1Utils.areEqual(state, LifecycleState.Initialized))
        {
            raisingControlBusy = true;
            try
            {
                if (Asn1Utils.areEqual(state, LifecycleState.Initialized))
                {
                    for (DataBuffer attachment : attachments)
                    {
                        if (attachment instanceof TimedAttachment)
                        {
                            TimedAttachment timedAttachment = (TimedAttachment) attachment;
                            // Attachments stamped with 0 take lastFrameTime, which is -1 until
                            // processFrame has run for a frame with a matching buffer.
                            if (timedAttachment.getTimestamp() == 0)
                            {
                                // stamp untimed control frames with the latest frame time.
                                timedAttachment.setTimestamp(lastFrameTime);
                            }
                        }
                    }

                    // The order is the listener, then every handler with every attachment, then
                    // the outputs. Example: with 2 handlers and 3 attachments there are 6 handler
                    // calls, and the first handler sees all three before the second starts. An
                    // exception stops the remaining steps.
                    Callback2<DataBuffer[]> listener = controlRaisedListener;
                    if (listener != null)
                    {
                        listener.invoke(attachments);
                    }
                    for (Callback2<DataBuffer> handler : new java.util.ArrayList<Callback2<DataBuffer>>(controlHandlers))
                    {
                        for (DataBuffer attachment : attachments)
                        {
                            handler.invoke(attachment);
                        }
                    }

                    // Control frames travel back toward the outputs; an output that reports
                    // isInputReady is skipped.
                    for (TIOutput output : getOutputs())
                    {
                        if (!output.isInputReady())
                        {
                            output.setFormats(attachments);
                        }
                    }
                }
            }
            catch (Exception t)
            {
                logger.debugException(Strings.format("Media pipe ({0}) could not raise control frames.", getDescription()), t);
            }
            finally
            {
                raisingControlBusy = false;
            }
        }
    }

    /**
     * Matching by id lets a caller remove a listener with a new IdentifiedCallback carrying the
     * same id. When the list becomes empty, the dispatcher is set to null so processFrame skips
     * it.
     */
    @Override
    public void removeFrameListener(Callback2<TFrame> value)
    {
        // use the existing delegate if possible.

        if (value instanceof IdentifiedCallback)
        {
            IdentifiedCallback<TFrame> identifiedCallback = (IdentifiedCallback<TFrame>) value;
            Callback2<TFrame> frameListener = Asn1Utils.findFrameListener(outputFrameListeners, identifiedCallback.getId());
            if (frameListener != null)
            {
                value = frameListener;
            }
        }

        outputFrameListeners.remove(value);

        // remove event to detach listeners.

        if (outputFrameListeners.size() == 0)
        {
            outputFrameListener = null;
        }
    }

    /**
     * initialize calls this, together with the abstract getDescription, from the constructor, so
     * an override runs before the subclass's own field initializers have run.
     */
    protected boolean isDiagnosticsEnabled()
    {
        return true;
    }

    private List<Callback2<TFrame>> inputFrameListeners = new ArrayList<Callback2<TFrame>>();

    /// <summary>
    /// Adds a listener that is invoked before a frame is raised.
    /// </summary>
    /// <param name="value">Listener delegate.</param>
    @Override
    public void addFrameReceiver(final Callback2<TFrame> value)
    {
        // A null value is ignored. The dispatcher is created lazily, copies the list on each
        // frame, and runs in raiseFrame before the fan-out.
        if (value != null)
        {
            if (inputFrameListener == null)
            {
                inputFrameListener = new Callback2<TFrame>()
                {
                    @Override
                    public void invoke(TFrame frame)
                    {
                        List<Callback2<TFrame>> frameListeners = new ArrayList<Callback2<TFrame>>(inputFrameListeners);
                        for (Callback2<TFrame> listener : frameListeners)
                        {
                            (listener).invoke(frame);
                        }
                    }
                };
            }
            inputFrameListeners.add(value);
        }
    }

    @Override
    public TFormat getFormat()
    {
        // The value may be null until set by the constructor argument or adopted from the first
        // formatted output in validateOutput.
        return inputFormat;
    }

    private boolean enabled = false;

    @Override
    public int getLevel()
    {
        // The walk starts from inputLatency, which is -1 unless assigned, and takes
        // MinMaxHelper.maxInt with every input's level.
        int level = inputLatency;

        for (TIInput input : getInputs())
        {
            level = MinMaxHelper.maxInt(level, input.getLevel());
        }

        return level;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public RtpStreamInfo getSettings()
    {
        // Packs output-side values into the stats object: getTimestamp as ssrc, the disabled flag
        // as deactivated, and getChannelCount as bitrate.
        RtpStreamInfo stats = new RtpStreamInfo();

        stats.setSsrc(getTimestamp());
        stats.setDeactivated(isOutputDisabled());
        stats.setBitrate(getChannelCount());

        return stats;
    }

    @Override
    public boolean isInputReady() {
        // Like isOutputReady, this recomputes on every call and may fire the ready changed event.
        return refreshInputsReady();
    }

    @Override
    public void notifyListener(Action listener)
    {
        // use the existing delegate if possible.

        if (listener instanceof Identifiable)
        {
            // A new Identifiable with a known id is swapped for the stored instance, so the
            // removal in removeOutput works with a fresh object.
            Action existingListener = Asn1Utils.findListener(pausedListeners, ((Identifiable) listener).getId());
            if (existingListener != null)
            {
                listener = existingListener;
            }
        }

        pausedListeners.remove(listener);

        // remove event to detach listeners.

        if (pausedListeners.size() == 0)
        {
            pausedChanged = null;
        }
    }

    @Override
    public TFormat getOutputFormat()
    {
        return outputFormat;
    }

    private List<Action> pausedListeners = new ArrayList<Action>();

    @Override
    public RtpStreamInfo getStats()
    {
        // The input-side counterpart of getSettings: the name, getTimestamp2, the enabled flag and
        // getLevel.
        RtpStreamInfo stats = new RtpStreamInfo();

        stats.setStreamId(getName());
        stats.setSsrc(getTimestamp2());
        stats.setDeactivated(isEnabled());
        stats.setBitrate(getLevel());

        return stats;
    }

    @Override
    public Failure negotiate(MediaDescription description, boolean asOffer, boolean bundled)
    {
        // Works like createDescription but asks the inputs, stopping at the first non-null Failure
        // after getLocalMedia.
        Failure failure = getLocalMedia(description, asOffer, bundled);

        for (TIInput input : getInputs())
        {
            if (failure != null)
                return failure;
            failure = input.negotiate(description, asOffer, bundled);
        }
        return failure;
    }

    /// <summary>
    /// Gets the description of the pipe.
    /// </summary>
    @Override
    public abstract String getDescription();

    /**
     * This dispatcher is null while no ready listener is registered; addListener creates it and
     * removeListener clears it.
     */
    private Action readyChanged = null;

    /// <summary>
    /// Removes a listener from the pipe's ready changed event.
    /// </summary>
    /// <param name="listener">Listener method.</param>
    @Override
    public void removeListener(Action listener)
    {
        // use the existing delegate if possible.

        if (listener instanceof Identifiable)
        {
            // Id matching lets removeInput detach its listener with a freshly built Identifiable.
            Action existingListener = Asn1Utils.findListener(readyListeners, ((Identifiable) listener).getId());
            if (existingListener != null)
            {
                listener = existingListener;
            }
        }

        readyListeners.remove(listener);

        // remove event to detach listeners.

        if (readyListeners.size() == 0)
        {
            readyChanged = null;
        }
    }

    @Override
    public int getChannelCount2()
    {
        // The walk starts from inputFlags, which is -1 unless assigned, and takes
        // MinMaxHelper.minInt with every input's getChannelCount2; canConnect compares this value
        // against getIndex.
        int channelCount = inputFlags;

        for (TIInput input : getInputs())
        {
            channelCount = MinMaxHelper.minInt(channelCount, input.getChannelCount2());
        }

        return channelCount;
    }

    private boolean disabled = false;

    public void setOutputPaused(boolean value)
    {
        // No event fires on this change; raiseFrame simply reads the flag on each frame.
        outputPaused = value;
    }

    private Action pausedChanged = null;

    @Override
    public int getSize()
    {
        // The walk starts from outputFlags and takes MinMaxHelper.minInt with every output's
        // getSize; canConnect compares inputs' levels against this value.
        int latency = outputFlags;

        for (TIOutput output : getOutputs())
        {
            latency = MinMaxHelper.minInt(latency, output.getSize());
        }
        return latency;
    }

    /**
     * A hook for subclasses; null counts as success and lets createDescription and negotiate go on
     * to the connected elements.
     */
    protected Failure getLocalMedia(MediaDescription localMedia, boolean asOffer, boolean bundled)
    {
        return null;
    }

    @Override
    public void removeFrameReceiver(Callback2<TFrame> value)
    {
        // use the existing delegate if possible.

        if (value instanceof IdentifiedCallback)
        {
            IdentifiedCallback<TFrame> identifiedCallback = (IdentifiedCallback<TFrame>) value;
            Callback2<TFrame> frameListener = Asn1Utils.findFrameListener(inputFrameListeners, identifiedCallback.getId());
            if (frameListener != null)
            {
                value = frameListener;
            }
        }

        inputFrameListeners.remove(value);

        // remove event to detach listeners.

        if (inputFrameListeners.size() == 0)
        {
            inputFrameListener = null;
        }
    }

    private LatencyTimer diagnostics;

    public void setOutputDisabled(boolean value)
    {
        // Setting the flag true stops raiseFrame and forces refreshInputsReady to true, so the
        // ready state is recomputed right away.
        disabled = value;
        refreshInputsReady();
    }

    public void setDisabled(boolean value)
    {
        // Both flags get the same value; with true, processFrame rejects frames because of the
        // enabled flag and raiseFrame rejects them because of the disabled flag.
        setEnabled(value);
        setOutputDisabled(value);
    }

    @Override
    public int getIndex()
    {
        // The walk starts from outputLatency and takes MinMaxHelper.maxInt with every output's
        // getIndex.
        int latency = outputLatency;

        for (TIOutput output : getOutputs())
        {
            latency = MinMaxHelper.maxInt(latency, output.getIndex());
        }

        return latency;
    }

    public void setEnabled(boolean value)
    {
        // With true, processFrame returns false for every frame and refreshInputsReady reports
        // true.
        enabled = value;

        refreshInputsReady();
    }

    /**
     * Called in processFrame's finally block for each frame that had a matching buffer, whether or
     * not processing succeeded.
     */
    private Callback2<TFrame> frameFinished = null;

    private Callback2<TFrame> outputFrameListener = null;

    /**
     * The asynchronous path of receiveFrame forwards frames here; destroy destroys it and sets it
     * to null.
     */
    private DispatchHandler<TFrame> frameSink;

    public MediaPipe(TFormat inputFormat, TFormat outputFormat)
    {
        // Either format may be null; the diagnostics name then shows "null" for it.
        super();

        initialize(inputFormat, outputFormat);
    }

    private void initialize(TFormat inputFormat, TFormat outputFormat)
    {
        processingMode = ProcessingMode.Synchronous;

        setInputFormat(inputFormat);
        setOutputFormat(outputFormat);

        // The abstract collection factories run during construction and receive this pipe cast to
        // the element types.
        inputs = createInputCollection((TIOutput)this);
        outputs = createOutputCollection((TIInput)this);

        // Creates the latency timer that processFrame starts and raiseFrame ends; destroy closes
        // it.
        if (isDiagnosticsEnabled())
        {
            diagnostics = Timers.createLatencyTimer(Strings.format("{0} ({1}, {2})", getDescription(), getFormat() != null ? getFormat().getDescription() : "null", getOutputFormat() != null ? getOutputFormat().getDescription() : "null"));
        }
    }

    private TIOutputCollection outputs;

    private TIInputCollection inputs;

    protected abstract TIOutputCollection createOutputCollection(TIInput input);

    protected abstract TIInputCollection createInputCollection(TIOutput output);

    private void refreshOutputsReadyDelegate()
    {
        refreshOutputsReady();
    }

    private boolean inputPaused;

    private boolean outputPaused;

    /**
     * Receives the buffer that matched the input format; it runs between preProcess and
     * afterProcess, and an exception here is reported through frameErrorListener.
     */
    protected abstract void processFrame(TFrame frame, TBuffer buffer);

    /**
     * Runs only after every busy flag has cleared; if it throws, destroy restores the previous
     * state and returns false.
     */
    protected abstract void onDestroy();

    @Override
    public boolean destroy()
    {
        LifecycleState previousState;
        // Under the lock, a pipe already Destroying throws, an already Destroyed pipe returns
        // true, and otherwise the state moves to Destroying. From then on, new calls to the
        // guarded entry points see a state other than Initialized and do nothing.
        synchronized (stateLock)
        {
            LifecycleState currentState = getState();
            LifecycleState destroying = LifecycleState.Destroying;
            if (currentState == destroying)
            {
                throw new RuntimeException(new Exception("A media pipe cannot be destroyed while it is being destroyed on a different thread."));
            }
            if (currentState == LifecycleState.Destroyed)
            {
                return true;
            }
            previousState = getState();
            setState(destroying);
        }

        logger.logTrace(Strings.format("Media pipe ({0}) is being destroyed.", getDescription()));

        // wait for frame and control processing to finish.
        while (processingFrame || processingControl || raisingFrameBusy || raisingFrame || raisingControlBusy || destroyingBusy)
        {
            // Polling every 10 ms waits for calls that set their busy flag before the state
            // changed; a frame or control call blocked indefinitely keeps destroy in this loop.
            BackgroundWorker.sleep(10);
        }

        try
        {
            onDestroy();

            LatencyTimer diagnostics = this.diagnostics;
            if (diagnostics != null)
            {
                diagnostics.close();
                this.diagnostics = null;
            }

            synchronized (stateLock)
            {
                setState(LifecycleState.Destroyed);
            }

            outputs.release();
            inputs.detach();

            DispatchHandler<TFrame> frameSink = this.frameSink;
            if (frameSink != null)
            {
                frameSink.destroy();
                this.frameSink = null;
            }

            logger.logTrace(Strings.format("Media pipe ({0}) has been destroyed.", getDescription()));
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including one after Destroyed was set, puts back the state captured
            // before destruction and reports false.
            synchronized (stateLock)
            {
                setState(previousState);
            }

            logger.logTrace(Strings.format("Media pipe ({0}) could not be destroyed.", getDescription()));
            return false;
        }
    }

    /**
     * Generated per instance; processFrame and raiseFrame use it as the default label for
     * unlabelled buffers.
     */
    private String id = CommonUtils.generateUuid();

    /// <summary>
    /// Unique ID of the pipe.
    /// </summary>
    public String getId()
    {
        return id;
    }

    private TFormat outputFormat;

    /**
     * Starts false, so the first refresh that finds no ready output fires the paused changed
     * event.
     */
    private boolean outputsDrained = false;

    /**
     * Stays -1 until a frame with a matching buffer passes through processFrame.
     */
    private long lastFrameTime = -1;

    /**
     * Guards state changes in setState and destroy; the frame paths read state without taking it.
     */
    private final Object stateLock = new Object();

    private TFormat inputFormat;

    /**
     * These flags are written by the frame and control paths and read by destroy's polling loop on
     * another thread, so volatile makes each write visible to that loop.
     */
    private volatile boolean processingFrame = false;

    private volatile boolean processingControl = false;

    private volatile boolean raisingFrame = false;

    private volatile boolean raisingFrameBusy = false;

    private volatile boolean raisingControlBusy = false;

    private volatile boolean destroyingBusy = false;

    /**
     * Rescale anchors; -1 until raiseFrame first sees differing clock rates, then fixed for the
     * pipe's lifetime.
     */
    private long inputTimestamp = -1;

    private long outputTimestamp = -1;

    /**
     * Set through setLatency; -1 makes getTimestamp2 fall back to the inputs.
     */
    private long sourceTimestamp = -1;

    private int channelCountBase = -1;

    private BiAction<TFrame, Exception> frameErrorListener = null;

    private Callback2<DataBuffer[]> controlRaisedListener = null;

    /**
     * Iterated through a copy in raiseControlFrames, so a handler may add handlers during
     * dispatch.
     */
    private java.util.List<Callback2<DataBuffer>> controlHandlers = new java.util.ArrayList<Callback2<DataBuffer>>();

    /**
     * Each control frame that the pipe raises goes to the handler, after the pipe's listener.
     */
    public void addControlHandler(Callback2<DataBuffer> handler)
    {
        // Null handlers are ignored; the same handler added twice is invoked twice for each
        // attachment.
        if (handler != null)
        {
            controlHandlers.add(handler);
        }
    }

    private Callback2<TFrame> inputFrameListener = null;

    /**
     * Called by setState with this pipe while stateLock is held.
     */
    private Callback2<TPipe> stateChangedListener = null;

    private Callback2<TFrame> inputFrameFinished = null;

    private Callback2<DataBuffer[]> controlFrameListener = null;

    private String streamLabel = null;

    /**
     * Start value of the minimum in getChannelCount2; -1 reads as unknown in canConnect.
     */
    private int inputFlags = -1;

    /**
     * Start value of the maximum in getLevel.
     */
    private int inputLatency = -1;

    /**
     * Set through setTimestamp; -1 makes getTimestamp fall back to the outputs.
     */
    private long timestamp = -1;

    /**
     * Start value of the minimum in getSize.
     */
    private int outputFlags = -1;

    /**
     * Start value of the maximum in getIndex.
     */
    private int outputLatency = -1;
}
