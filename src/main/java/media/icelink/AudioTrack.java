/*
 * Scales PCM audio buffers by a gain and a volume factor, forwards each buffer to registered
 * listeners, and records every source added to it. addSource wires each source: the tracks of an
 * AudioTrackGroup feed onPcmBuffer, the first PCM Session or VideoTrack2 becomes the gain stage,
 * and the most recently added PCM one becomes the volume stage. The frame handlers check which
 * stages exist, so gain, frame listeners, volume listener and volume each run in only one handler.
 * An AudioSource added as the first source also starts and stops all sources through its state
 * changes.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * An object that represents an audio track.
 * </p>
 **/
public class AudioTrack extends SourceContainer<VideoTrack2, TrackCollection, Session, MediaTrackCollection, ManagedResource, AudioSource, AudioSink, ScaledTrack, AudioTrack, AudioTrackGroup, AudioFrame, DelayedStream, ObjectCollection, RtpCodecInfo> implements GainControl, Toggleable
{
	/**
	 * Gain stage: the first PCM Session or VideoTrack2 added. At most one of these two is set, and
	 * once either is set no later source replaces it.
	 */
	private Session pcmGainStream;
	private VideoTrack2 pcmGainTrack;
	/**
	 * Volume stage: each new PCM source is stored here and subscribed, after a removal call with
	 * the volume callback id is made on any earlier stage.
	 */
	private Session pcmVolumeStream;
	private VideoTrack2 pcmVolumeTrack;
	/**
	 * Callbacks run by frameListener, in registration order. They are added and removed through
	 * addListener and removeListener.
	 */
	private List<Callback2<DelayedStream>> listeners = new ArrayList<Callback2<DelayedStream>>();
	
	/**
	 * Receives the stream's getVolume value each time notifyVolume runs with a non-null stream.
	 * Null turns it off.
	 */
	private Callback2<Double> volumeListener = null;
	
	/**
	 * Dispatcher created by addListener on the first registration and reset to null when the last
	 * listener is removed, so notifyFrame skips the work when no listener exists.
	 */
	private Callback2<DelayedStream> frameListener = null;

	/**
	 * Handles frames from the gain stage. Volume is applied here only when there is no volume
	 * stage, because otherwise onPcmVolumeFrame applies it.
	 */
	private void onPcmGainFrame(AudioFrame frame)
	{
		// If this yields null, every step below does nothing, since each one checks for null.
		DelayedStream stream = frame.findBufferByName(RtpCodecInfo.getPcmName());
		this.applyGain(stream);
		this.notifyFrame(stream);
		this.notifyVolume(stream);

		if (this.pcmVolumeStream == null && this.pcmVolumeTrack == null)
			this.applyVolume(stream);
	}

	/**
	 * Handles frames from the volume stage. Gain and notifications happen here only when there is
	 * no gain stage, because otherwise onPcmGainFrame already did them.
	 */
	private void onPcmVolumeFrame(AudioFrame frame)
	{
		DelayedStream stream = frame.findBufferByName(RtpCodecInfo.getPcmName());

		if (this.pcmGainStream == null && this.pcmGainTrack == null)
		{
			this.applyGain(stream);
			this.notifyFrame(stream);
			this.notifyVolume(stream);
		}
		this.applyVolume(stream);
	}

	private void notifyVolume(DelayedStream stream)
	{
		if (stream != null && this.volumeListener != null)
			this.volumeListener.invoke(stream.getVolume());
	}

	private void notifyFrame(DelayedStream stream)
	{
		if (stream != null && this.frameListener != null)
			this.frameListener.invoke(stream);
	}

	/**
	 * Copies the first AudioSource's state onto all sources: Started starts them, Stopped stops
	 * them, and other states are ignored.
	 */
	private void onSourceStateChange(AudioSource source)
	{
		SourceState newState = source.getState();

		if (newState == SourceState.Started)
			super.startSources();
		else if (newState == SourceState.Stopped)
			super.stopSources();
	}

	/**
	 * Buffers from the tracks of an added AudioTrackGroup are processed only while this track has
	 * no PCM gain or volume stage.
	 */
	private void onPcmBuffer(DelayedStream stream)
	{
		if (this.pcmVolumeStream == null && this.pcmVolumeTrack == null && this.pcmGainStream == null && this.pcmGainTrack == null)
		{
			this.applyGain(stream);
			this.notifyFrame(stream);
			this.notifyVolume(stream);
			this.applyVolume(stream);
		}
	}

	private void applyGain(DelayedStream stream)
	{
		if (stream != null)
			stream.setScaleFactor(this.getGain());
	}

	private void applyVolume(DelayedStream stream)
	{
		if (stream != null)
			stream.setScaleFactor(this.getVolume());
	}

	private void initialize(ManagedResource source)
	{
		if (source != null)
			addSource(source);
	}

	@Override
	protected boolean acceptsGroup(ManagedResource source)
		{ return source instanceof AudioTrackGroup; }

	@Override
	protected boolean acceptsSession(ManagedResource source)
		{ return source instanceof Session; }

	@Override
	protected boolean acceptsVideoTrack(ManagedResource source)
		{ return source instanceof VideoTrack2; }

	@Override
	protected boolean acceptsVideoSource(ManagedResource source)
		{ return source instanceof AudioSink; }

	@Override
	protected boolean acceptsAudioSource(ManagedResource source)
		{ return source instanceof AudioSource; }

	@Override
	protected boolean acceptsAudioStream(ManagedResource source)
		{ return source instanceof AudioStream; }

	/**
	 * For an IdentifiedCallback, the registered callback found by its id is removed instead of the
	 * argument, if one is found. Emptying the list clears frameListener.
	 */
	void removeListener(Callback2<DelayedStream> value)
	{
		if (value instanceof IdentifiedCallback)
		{
			Callback2<DelayedStream> find_value = Asn1Utils.findById(this.listeners, ((IdentifiedCallback<?>)value).getId());

			if (find_value != null)
				value = find_value;
		}

		this.listeners.remove(value);

		if (this.listeners.size() == 0)
			this.frameListener = null;
	}

	private double volume = 1d;

	@Override
	public double getVolume()
		{ return this.volume; }

	/**
	 * Clamped to [0, 1]. For example, 1.5 becomes 1 and -0.2 becomes 0.
	 */
	@Override
	public void setVolume(double value)
		{ this.volume = MathUtils.minDouble(MathUtils.maxDouble(value, 0d), 1d); }

	private double gain = 1d;

	@Override
	public double getGain()
		{ return this.gain; }

	/**
	 * Only negative values are clamped, to 0. Values above 1, such as 2.0, are kept.
	 */
	@Override
	public void setGain(double value)
		{ this.gain = MathUtils.maxDouble(value, 0d); }

	/**
	 * Every source passed to addSource, in order, including duplicates. A size of zero marks the
	 * first addition.
	 */
	private ArrayList<ManagedResource> sources = new ArrayList<ManagedResource>();

	@Override
	public ManagedResource[] getSources()
		{ return sources.toArray(new ManagedResource[0]); }

	@Override
	protected void addSource(ManagedResource source)
	{
		// For a group, each member track forwards its PCM buffers to onPcmBuffer through a
		// callback with a fixed id.
		if (source instanceof AudioTrackGroup)
		{
			for (AudioTrack track : ((AudioTrackGroup)source).getTracks())
			{
				track.addListener(new IdentifiedCallback<DelayedStream>()
				{
					public void invoke(DelayedStream stream)
					{
						onPcmBuffer(stream);
					}

					public String getId()
					{
						return "fm.icelink.AudioTrack.track_OnPcmBuffer";
					}
				});
			}
		}
		else
		{
			if (source instanceof Session)
			{
				final Session session = (Session)source;
				final RtpCodecInfo codec = session.getFormat();

				// Only PCM-format sessions take part. Other sessions are only recorded in sources.
				if (codec != null && codec.isPcm())
				{
					if (this.pcmGainStream == null && this.pcmGainTrack == null)
					{
						pcmGainStream = session;
						session.addFrameListener(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmGainFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmGain_OnProcessFrame";
							}
						});
					}

					// The previous volume stage is detached before this session replaces it. The
					// removal passes a new callback that carries the same id as the registered
					// one.
					if (pcmVolumeStream != null)
						pcmVolumeStream.removeFrameListener(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmVolumeFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
							}
						});

					if (pcmVolumeTrack != null)
						pcmVolumeTrack.removeFrameReceiver(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmVolumeFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
							}
						});

					pcmVolumeStream = session;
					session.addFrameListener(new IdentifiedCallback<AudioFrame>()
					{
						public void invoke(AudioFrame frame)
						{
							onPcmVolumeFrame(frame);
						}

						public String getId()
						{
							return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
						}
					});
				}
			}
			// Same wiring as for a Session, but using frame receivers on a VideoTrack2. Both
			// branches share the same stage fields.
			if (source instanceof VideoTrack2)
			{
				final VideoTrack2 track = (VideoTrack2)source;
				final RtpCodecInfo codec = track.getFormat();

				if (codec != null && codec.isPcm())
				{
					if (pcmGainStream == null && pcmGainTrack == null)
					{
						pcmGainTrack = track;
						track.addFrameReceiver(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmGainFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmGain_OnProcessFrame";
							}
						});
					}

					if (pcmVolumeStream != null)
						pcmVolumeStream.removeFrameListener(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmVolumeFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
							}
						});

					if (pcmVolumeTrack != null)
						pcmVolumeTrack.removeFrameReceiver(new IdentifiedCallback<AudioFrame>()
						{
							public void invoke(AudioFrame frame)
							{
								onPcmVolumeFrame(frame);
							}

							public String getId()
							{
								return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
							}
						});

					pcmVolumeTrack = track;
					track.addFrameReceiver(new IdentifiedCallback<AudioFrame>()
					{
						public void invoke(AudioFrame frame)
						{
							onPcmVolumeFrame(frame);
						}

						public String getId()
						{
							return "fm.icelink.AudioTrack.pcmVolume_OnProcessFrame";
						}
					});
				}
			}
		}
		// The state listener is attached only when the AudioSource is the very first source,
		// because sources is checked before the add below.
		if (Lists.size(sources) == 0 && source instanceof AudioSource)
			((AudioSource)source).addStateListener(new IdentifiedCallback<AudioSource>()
			{
				public void invoke(AudioSource source)
				{
					onSourceStateChange(source);
				}

				public String getId()
				{
					return "fm.icelink.AudioTrack.source_OnStateChange";
				}
			});

		sources.add(source);
	}

	/**
	 * Null values are ignored. Duplicates are added again, so one removeListener call takes out
	 * only one copy.
	 */
	void addListener(Callback2<DelayedStream> value)
	{
		if (value != null)
		{
			if (this.frameListener == null)
			{
				this.frameListener = new Callback2<DelayedStream>()
				{
					public void invoke(DelayedStream stream)
					{
						// Iterates a copy, so a listener can add or remove listeners during
						// dispatch.
						for (Callback2<DelayedStream> listener : new ArrayList<Callback2<DelayedStream>>(listeners))
							listener.invoke(stream);
					}
				};
			}

			this.listeners.add(value);
		}
	}

	@Override
	protected Session[] toSessionArray(ArrayList<Session> sessions)
		{ return sessions.toArray(new Session[0]); }

	@Override
	protected VideoTrack2[] toVideoTrackArray(ArrayList<VideoTrack2> tracks)
		{ return tracks.toArray(new VideoTrack2[0]); }

	@Override
	protected AudioTrackGroup createGroup(AudioTrack[] containers)
		{ return new AudioTrackGroup(containers); }

	public AudioTrack()
		{ this((ManagedResource)null); }

	public AudioTrack(ManagedResource source)
		{ this.initialize(source); }
}
