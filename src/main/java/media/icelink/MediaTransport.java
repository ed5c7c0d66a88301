package media.icelink;

import java.util.ArrayList;
import java.util.List;

/**
 * An object for managing a media transport API.
 * @param <TFrame>The frame type.
 * @param <TBuffer>The buffer type.
 * @param <TBufferCollection>The buffer collection type.
 * @param <TFormat>The format type.
 * @param <TFormatCollection>The format collection type.
 */
public abstract class MediaTransport<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>, TFormatCollection extends ObservableCollection<TFormat, TFormatCollection>> implements Component {

	private int priority;

	/**
	 * Dispatchers iterate a copy of these lists, so a handler may add or remove listeners during
	 * dispatch without disturbing the loop in progress.
	 */
	private List<Callback2<DataBuffer[]>> bufferHandlers = new ArrayList<Callback2<DataBuffer[]>>();
	private List<Callback2<TFrame>> frameHandlers = new ArrayList<Callback2<TFrame>>();
	private List<Callback2<Component>> stateHandlers = new ArrayList<Callback2<Component>>();

	/**
	 * A dispatcher is null while its list is empty. It is created on the first add and cleared on
	 * the last remove, so raising an event with no listeners does nothing.
	 */
	private Callback2<DataBuffer[]> bufferDispatcher = null;
	private Callback2<TFrame> frameDispatcher = null;
	private Callback2<Component> stateDispatcher = null;

	private String transportId = CommonUtils.generateUuid();

	/**
	 * The object used to synchronize state access.
	 */
	Object lock;

	/**
	 * The state of this component.
	 */
	ServiceState state = ServiceState.New;

	/**
	 * Sets the state and notifies the state listeners.
	 */
	protected void setState(ServiceState value) {
		state = value;
		// Reading the field once into a local keeps a removal that nulls it between the check and
		// the call from causing a NullPointerException.
		Callback2<Component> dispatcher = stateDispatcher;
		if (dispatcher != null) {
			dispatcher.invoke(this);
		}
	}

	/**
	 * Passes the buffers to the buffer listeners.
	 */
	protected void raiseBuffers(DataBuffer[] buffers) {
		Callback2<DataBuffer[]> dispatcher = bufferDispatcher;
		if (dispatcher != null) {
			dispatcher.invoke(buffers);
		}
	}

	/**
	 * Passes the frame to the frame listeners.
	 */
	protected void raiseFrame(TFrame frame) {
		Callback2<TFrame> dispatcher = frameDispatcher;
		if (dispatcher != null) {
			dispatcher.invoke(frame);
		}
	}

	/**
	 * These flags are volatile because stop() polls them from another thread while sends are in
	 * flight.
	 */
	private volatile boolean frameSending = false;
	private volatile boolean processing = false;
	private volatile boolean bufferSending = false;

	private RtpExtensionMap<TFormat, TFormatCollection> formatNegotiator = null;

	private ConnectionStates statistics = new ConnectionStates();

	/**
	 * Initializes a new instance of the MediaTransport class.
	 */
	public MediaTransport(Object lock) {
		this.lock = lock;
	}

	/**
	 * Removes a buffer handler from this transport.
	 * @param handler The buffer handler to remove.
	 */
	public void removeBufferListener(Callback2<DataBuffer[]> handler) {
		// A different object carrying the same id is swapped for the registered instance, so
		// removal works by id. If no match is found, the given handler is removed as is.
		if (handler instanceof IdentifiedCallback) {
			String id = ((IdentifiedCallback)handler).getId();
			Callback2<DataBuffer[]> internalHandler = Asn1Utils.findById(bufferHandlers, id);
			if (internalHandler != null) {
				handler = internalHandler;
			}
		}
		bufferHandlers.remove(handler);

		// Dropping the dispatcher once the last handler is gone makes the raise methods skip
		// dispatch entirely.
		if (bufferHandlers.size() == 0) {
			bufferDispatcher = null;
		}
	}

	/**
	 * Removes a frame handler from this transport.
	 * @param handler The frame handler to remove.
	 */
	public void removeFrameListener(Callback2<TFrame> handler) {
		if (handler instanceof IdentifiedCallback) {
			String id = ((IdentifiedCallback)handler).getId();
			Callback2<TFrame> internalHandler = Asn1Utils.findById(frameHandlers, id);
			if (internalHandler != null) {
				handler = internalHandler;
			}
		}
		frameHandlers.remove(handler);

		if (frameHandlers.size() == 0) {
			frameDispatcher = null;
		}
	}

	/**
	 * Sends a buffers to the channel.
	 * @param buffers The buffers to send.
	 * @return An integer indicating success or failure.
	 */
	public int sendBuffers(DataBuffer[] buffers) {
		if (Asn1Utils.areEqual(state, ServiceState.Started)) {
			// The flag is raised before the state is checked a second time. If stop() moved the
			// state to Stopping in between, no write starts, and stop() waits for the flag either
			// way.
			bufferSending = true;
			try {
				if (Asn1Utils.areEqual(state, ServiceState.Started)) {
					return writeBuffers(buffers);
				}
			}
			finally {
				bufferSending = false;
			}
		}
		// This is reached both when the transport was never started and when it left Started
		// during the call. Both cases return -1.
		return getErrorNotStarted();
	}

	/**
	 * Sends a frame to the channel.
	 * @param frame The frame to send.
	 * @return An integer indicating success or failure.
	 */
	public int sendFrame(TFrame frame) {
		if (Asn1Utils.areEqual(state, ServiceState.Started)) {
			frameSending = true;
			try {
				if (Asn1Utils.areEqual(state, ServiceState.Started)) {
					return writeFrame(frame);
				}
			}
			finally {
				frameSending = false;
			}
		}
		return getErrorNotStarted();
	}

	/**
	 * The transport priority.
	 * @param value The transport priority.
	 */
	public void setPriority(int value) {
		priority = value;
	}

	/**
	 * The format negotiator.
	 * @param value The format negotiator.
	 */
	public void setFormatNegotiator(RtpExtensionMap<TFormat, TFormatCollection> value) {
		formatNegotiator = value;
	}

	/**
	 * Starts this service.
	 * @return True if started successfully; false if it failed or the service is already started or starting.
	 */
	public boolean start() {
		synchronized (lock) {
			// Any state other than Started or Starting may start, including New, Failed and
			// Stopped. State listeners are invoked while the lock is held.
			if (!Asn1Utils.areEqual(state, ServiceState.Started) && !Asn1Utils.areEqual(state, ServiceState.Starting)) {
				setState(ServiceState.Starting);
				if (startTransport()) {
					setState(ServiceState.Started);
					return true;
				}
				else {
					setState(ServiceState.Failed);
					return false;
				}
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Stops this service.
	 * @return True if the service was started and shut down gracefully.
	 */
	public boolean stop() {
		synchronized (lock) {
			// Only a Started transport can be stopped. Calling stop during Starting returns false
			// without any change.
			if (Asn1Utils.areEqual(state, ServiceState.Started)) {
				setState(ServiceState.Stopping);
			}
			else {
				return false;
			}
		}
		// The wait happens outside the lock, polling every 10 ms until in-flight sends drain.
		// Sends recheck the state after raising their flag, so no new write begins once Stopping
		// is set.
		while (frameSending || bufferSending || processing) {
			BackgroundWorker.sleep(10);
		}
		synchronized (lock) {
			try {
				if (stopTransport()) {
					Log.debug(Format.format("MediaTransport {0} ({1} stream {2} of connection {3}) shut down gracefully.", getId(), String.valueOf(mediaKind), streamId, connectionId));
					return true;
				}
				else {
					Log.debug(Format.format("MediaTransport {0} requires force shut down.", getId()));
					return false;
				}
			}
			finally {
				// Stopped is always set, even when stopTransport fails or throws. The return value
				// only reports whether the shutdown was graceful.
				setState(ServiceState.Stopped);
			}
		}
	}

	@Override
	public void removeStateListener(Callback2<Component> handler) {
		if (handler instanceof IdentifiedCallback) {
			String id = ((IdentifiedCallback)handler).getId();
			Callback2<Component> internalHandler = Asn1Utils.findById(stateHandlers, id);
			if (internalHandler != null) {
				handler = internalHandler;
			}
		}
		stateHandlers.remove(handler);

		if (stateHandlers.size() == 0) {
			stateDispatcher = null;
		}
	}

	/**
	 * Adds a buffer handler from this transport.
	 */
	public void addBufferListener(Callback2<DataBuffer[]> handler) {
		// Null handlers are ignored. Duplicates are kept, so a handler added twice runs twice, and
		// each remove drops only one occurrence.
		if (handler != null) {
			if (bufferDispatcher == null) {
				bufferDispatcher = new Callback2<DataBuffer[]>() {
					@Override
					public void invoke(DataBuffer[] buffers) {
						for (Callback2<DataBuffer[]> bufferHandler : new ArrayList<Callback2<DataBuffer[]>>(bufferHandlers)) {
							bufferHandler.invoke(buffers);
						}
					}
				};
			}
			bufferHandlers.add(handler);
		}
	}

	/**
	 * Adds a frame handler from this transport.
	 */
	public void addFrameListener(Callback2<TFrame> handler) {
		if (handler != null) {
			if (frameDispatcher == null) {
				frameDispatcher = new Callback2<TFrame>() {
					@Override
					public void invoke(TFrame frame) {
						for (Callback2<TFrame> frameHandler : new ArrayList<Callback2<TFrame>>(frameHandlers)) {
							frameHandler.invoke(frame);
						}
					}
				};
			}
			frameHandlers.add(handler);
		}
	}

	/**
	 * Adds a state handler from this component.
	 */
	public void addStateListener(Callback2<Component> handler) {
		if (handler != null) {
			if (stateDispatcher == null) {
				stateDispatcher = new Callback2<Component>() {
					@Override
					public void invoke(Component component) {
						for (Callback2<Component> stateHandler : new ArrayList<Callback2<Component>>(stateHandlers)) {
							stateHandler.invoke(component);
						}
					}
				};
			}
			stateHandlers.add(handler);
		}
	}

	/**
	 * The virtual implementation of the buffer sender.
	 * @param buffers The buffers to send.
	 * @return An integer indicating success or failure.
	 */
	public abstract int writeBuffers(DataBuffer[] buffers);

	/**
	 * The virtual implementation of the frame sender.
	 * @param frame The frame to send.
	 * @return An integer indicating success or failure.
	 */
	public abstract int writeFrame(TFrame frame);

	/**
	 * Starts the underlying transport.
	 * @return True if started successfully.
	 */
	public abstract boolean startTransport();

	/**
	 * Stops the underlying transport.
	 * @return True if stopped gracefully.
	 */
	public abstract boolean stopTransport();

	/**
	 * The ID of this component.
	 */
	@Override
	public String getId() {
		return transportId;
	}

	/**
	 * Gets the state of this component.
	 */
	@Override
	public ServiceState getState() {
		return state;
	}

	/**
	 * The transport statistics.
	 */
	public DirectionSettings getStatistics() {
		return statistics;
	}

	/**
	 * The format negotiator.
	 */
	public FormatFactory<TFormat> getFormat() {
		return formatNegotiator;
	}

	/**
	 * The transport priority.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * This returns the same negotiator object as getFormat, typed for a different interface.
	 */
	public ExtensionMap getFormatHandler() {
		return formatNegotiator;
	}

	private String connectionId;
	private String streamId;
	private MediaKind mediaKind;

	/**
	 * The id of the connection that the transport belongs to.
	 */
	public void setDescription(String value) {
		connectionId = value;
	}

	/**
	 * The kind of media that the transport carries.
	 */
	public void setListener(MediaKind value) {
		mediaKind = value;
	}

	/**
	 * The id of the stream that the transport carries.
	 */
	public void setName(String value) {
		streamId = value;
	}

	/**
	 * The direction that the local side negotiated: frames go out only where it sends, and
	 * packets are taken only where it receives.
	 */
	public void setLocalDirection(MediaDirection value) {
		statistics.setLocalDirection(value);
	}

	/**
	 * The direction of the remote side.
	 */
	public void setRemoteDirection(MediaDirection value) {
		statistics.setRemoteDirection(value);
	}

	protected boolean isSendDirection() {
		MediaDirection direction = statistics.getLocalDirection();
		return direction != MediaDirection.ReceiveOnly && direction != MediaDirection.Inactive;
	}

	protected boolean isReceiveDirection() {
		MediaDirection direction = statistics.getLocalDirection();
		return direction != MediaDirection.SendOnly && direction != MediaDirection.Inactive;
	}

	/**
	 * Registers a negotiated RTP header extension with the format negotiator, for the directions
	 * that it is negotiated in (none is skipped).
	 */
	public void setHeaderExtension(RtpHeaderExtension2 extension) {
		RtpExtensionMap<TFormat, TFormatCollection> map = formatNegotiator;
		if (extension == null || map == null) {
			return;
		}
		MediaDirection direction = extension.getDirection();
		String name = extension.getType().toString();
		if (direction != MediaDirection.ReceiveOnly && direction != MediaDirection.Inactive) {
			map.addSend(extension.getId(), extension.getUri(), name);
		}
		if (direction != MediaDirection.SendOnly && direction != MediaDirection.Inactive) {
			map.addReceive(extension.getId(), extension.getUri(), name);
		}
	}

	/**
	 * The media id (mid) of the stream, which the format negotiator keeps as its stream id.
	 */
	public void setMediaId(String value) {
		RtpExtensionMap<TFormat, TFormatCollection> map = formatNegotiator;
		if (map != null) {
			map.setStreamId(value);
		}
	}

	/**
	 * Results follow one convention: 0 means success, -1 means not started, and every other code
	 * is negative.
	 */
	public static int getErrorCodeMinus5() {
		return -5;
	}

	public static int getErrorCodeMinus10() {
		return -10;
	}

	public static int getErrorCodeMinus7() {
		return -7;
	}

	public static int getErrorCodeMinus2() {
		return -2;
	}

	public static int getErrorCodeMinus4() {
		return -4;
	}

	public static int getErrorCodeMinus11() {
		return -11;
	}

	/**
	 * Gets the error code that is returned if this service has not been started.
	 */
	public static int getErrorNotStarted() {
		return -1;
	}

	public static int getErrorCodeMinus13() {
		return -13;
	}

	public static int getErrorCodeMinus8() {
		return -8;
	}

	public static int getErrorCodeMinus12() {
		return -12;
	}

	/**
	 * Gets the success code that is returned upon success.
	 */
	public static int getSuccess() {
		return 0;
	}
}
