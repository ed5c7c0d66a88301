/*
 * Holds a list of tracks and fans group-level operations out to each of them. Enabling, destroying
 * and the status queries all iterate over an array that getTracks builds through the subclass's
 * toArray. A lock-guarded flag lets destroy take effect once, and later calls return false. Ended
 * and active status come from each track's isEnded.
 */
package media.icelink;

import java.util.ArrayList;

/**
 * Represents a group of tracks.
 */
public abstract class MediaTrackGroup<TIOutput extends MediaPipe2<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIOutputCollection extends MediaInputPipe<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIOutputCollection>, TIInput extends MediaTrack<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat>, TIInputCollection extends MediaInputCollection<TIOutput, TIInput, TFrame, TBuffer, TBufferCollection, TFormat, TIInputCollection>, TIElement extends Destroyable, TSource extends SourceElement<TIOutput, TIInput, TIInputCollection, TSource, TFrame, TBuffer, TBufferCollection, TFormat>, TSink extends MediaSink<TIOutput, TIOutputCollection, TIInput, TSink, TFrame, TBuffer, TBufferCollection, TFormat>, TPipe extends MediaPipe<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TPipe, TFrame, TBuffer, TBufferCollection, TFormat>, TTrack extends SourceContainer<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TBranch extends MediaTrackGroup<TIOutput, TIOutputCollection, TIInput, TIInputCollection, TIElement, TSource, TSink, TPipe, TTrack, TBranch, TFrame, TBuffer, TBufferCollection, TFormat>, TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>> extends BaseElement implements Destroyable {

	// Filled only in the constructor; every reader goes through getTracks rather than this list.
	private ArrayList<TTrack> tracks;
	// Guards destroyed so that exactly one concurrent destroy call wins.
	private Object lock;
	private boolean destroyed;

	public MediaTrackGroup(TTrack[] tracks) {
		super();
		this.tracks = new ArrayList<TTrack>();
		destroyed = false;
		lock = new Object();
		// A null array and null entries are skipped, so {a, null, b} stores two tracks.
		if (tracks != null)
			for (TTrack track : tracks)
				if (track != null)
					this.tracks.add(track);
	}

	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	// The stored flag is only written here, so isEnabled can disagree with a track toggled
	// directly.
	public void setEnabled(boolean value) {
		enabled = value;
		TTrack[] tracks = getTracks();
		for (TTrack track : tracks)
			track.setEnabled(value);
	}

	// Returns true as soon as any track runs; an empty group returns false.
	public boolean isRunning() {
		for (TTrack track : getTracks())
			if (track.isRunning())
				return true;
		return false;
	}

	@Override
	public boolean destroy() {
		// The first caller flips the flag; later callers return false without touching tracks,
		// which are destroyed outside the lock.
		synchronized (lock) {
			if (destroyed)
				return false;
			destroyed = true;
		}
		for (TTrack track : getTracks())
			track.destroy();
		return true;
	}

	// True only with at least one track and all ended; one ended and one live track gives false.
	public boolean isEnded() {
		TTrack[] activeTracks = getTracks();
		boolean ended = false;
		// A null or empty track list yields false.
		if (activeTracks != null && ArrayLengths.objectArrayLength(activeTracks) > 0) {
			ended = true;
			for (TTrack activeTrack : activeTracks)
				if (!activeTrack.isEnded()) {
					ended = false;
					break;
				}
		}
		return ended;
	}

	public TTrack getActiveTrack() {
		return CommonUtils.firstOrNull(getActiveTracks());
	}

	public abstract String getDescription();

	// Filters on isEnded, not isRunning, so a stopped but unended track still counts as active.
	public TTrack[] getActiveTracks() {
		ArrayList<TTrack> activeTracks = new ArrayList<TTrack>();
		for (TTrack track : getTracks()) {
			if (!track.isEnded()) {
				activeTracks.add(track);
			}
		}
		return toArray(activeTracks);
	}

	@Override
	public String toString() {
		return getDescription();
	}

	public TTrack[] getTracks() {
		return toArray(tracks);
	}

	// Java cannot create a TTrack[] from an erased type parameter, so subclasses build the typed
	// array.
	protected abstract TTrack[] toArray(ArrayList<TTrack> list);
}
