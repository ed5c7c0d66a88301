package media.icelink;

import java.util.ArrayList;

/**
 * A media track: the chain of elements (sources, pipes, sinks) that starts at the elements added
 * to it. Its outputs are the last elements of the chain, which hand their frames to a stream;
 * its inputs are the first elements that take frames in, which a stream feeds.
 */
public abstract class SourceContainer<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TIElement extends Destroyable, TSource extends SourceElement<TIOutput, TIInput, TIInputCollection, TSource, TFrame, TBuffer, TBufferCollection, TFormat>, TSink extends MediaSink<TIOutput, TIOutputCollection, TIInput, TSink, TFrame, TBuffer, TBufferCollection, TFormat>, TPipe extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat>, TTrack extends SourceContainer<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TBranch extends MediaTrackGroup<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends BaseElement implements Toggleable, Destroyable {

	private boolean enabled;
	private boolean running;
	private boolean ended;

	protected abstract boolean acceptsGroup(TIElement element);

	protected abstract boolean acceptsSession(TIElement element);

	protected abstract boolean acceptsVideoTrack(TIElement element);

	protected abstract boolean acceptsVideoSource(TIElement element);

	protected abstract boolean acceptsAudioSource(TIElement element);

	protected abstract boolean acceptsAudioStream(TIElement element);

	public abstract TIElement[] getSources();

	protected abstract void addSource(TIElement element);

	protected abstract TIInput[] toSessionArray(ArrayList<TIInput> inputs);

	protected abstract TIOutput[] toVideoTrackArray(ArrayList<TIOutput> outputs);

	protected abstract TBranch createGroup(TTrack[] tracks);

	/**
	 * Every element of the chain, walking from the added elements along each output's inputs. A
	 * stream ends the walk: it is not part of the track.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<TIElement> getElements() {
		ArrayList<TIElement> elements = new ArrayList<TIElement>();
		ArrayList<TIElement> pending = new ArrayList<TIElement>();
		for (TIElement source : getSources())
			pending.add(source);
		while (!pending.isEmpty()) {
			TIElement element = pending.remove(0);
			if (elements.contains(element) || acceptsAudioStream(element))
				continue;
			elements.add(element);
			if (acceptsVideoTrack(element))
				for (TIInput input : ((TIOutput) element).getInputs())
					pending.add((TIElement) input);
		}
		return elements;
	}

	/**
	 * The outputs that end the chain: no element of the track takes their frames.
	 */
	@SuppressWarnings("unchecked")
	public TIOutput[] getOutputs() {
		ArrayList<TIElement> elements = getElements();
		ArrayList<TIOutput> outputs = new ArrayList<TIOutput>();
		for (TIElement element : elements) {
			if (!acceptsVideoTrack(element))
				continue;
			boolean last = true;
			for (TIInput input : ((TIOutput) element).getInputs())
				if (elements.contains(input))
					last = false;
			if (last)
				outputs.add((TIOutput) element);
		}
		return toVideoTrackArray(outputs);
	}

	/**
	 * The added elements that take frames in; a stream feeds them.
	 */
	@SuppressWarnings("unchecked")
	public TIInput[] getInputs() {
		ArrayList<TIInput> inputs = new ArrayList<TIInput>();
		for (TIElement source : getSources())
			if (acceptsSession(source))
				inputs.add((TIInput) source);
		return toSessionArray(inputs);
	}

	private ArrayList<Action> startedActions = new ArrayList<Action>();
	private ArrayList<Action> stoppedActions = new ArrayList<Action>();

	/** The action runs each time the track's source starts. */
	public void addOnStarted(Action action) {
		if (action != null)
			startedActions.add(action);
	}

	/** The action runs each time the track's source stops. */
	public void addOnStopped(Action action) {
		if (action != null)
			stoppedActions.add(action);
	}

	protected void startSources() {
		running = true;
		for (Action action : new ArrayList<Action>(startedActions))
			action.invoke();
	}

	protected void stopSources() {
		running = false;
		for (Action action : new ArrayList<Action>(stoppedActions))
			action.invoke();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isEnded() {
		return ended;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * Destroys every element of the chain once; a second call returns false.
	 */
	@Override
	public boolean destroy() {
		if (ended)
			return false;
		ended = true;
		running = false;
		for (TIElement element : getElements())
			element.destroy();
		return true;
	}
}
