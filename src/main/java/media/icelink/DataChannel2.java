package media.icelink;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a data channel.
 */
public abstract class DataChannel2<TDataChannel> extends BaseElement {

	/**
	 * Gets the label for the data channel.
	 */
	private String label;

	/**
	 * Gets a value indicating whether the data channel is ordered.
	 */
	private boolean ordered;

	/**
	 * Gets the ID for the stream this data channel is using.
	 */
	private String streamId;

	/**
	 * Gets the protocol for the data channel.
	 */
	private String protocol;

	/**
	 * Gets the message handler.
	 */
	private Callback2<ChannelMessage> messageHandler;

	/**
	 * Each handler list pairs with a single dispatcher field below. The dispatcher is built on the
	 * first add and set to null when its list empties, so raising an event with no listeners costs
	 * one null check.
	 */
	private List<Callback2<Integer>> bufferedAmountHandlers = new ArrayList<Callback2<Integer>>();
	private List<Callback2<Integer>> bufferedAmountLowHandlers = new ArrayList<Callback2<Integer>>();
	private List stateChangedHandlers = new ArrayList();

	private Callback2<Integer> bufferedAmountHandler = null;
	private Callback2<Integer> bufferedAmountLowHandler = null;
	private Callback2 stateChangedHandler = null;

	/**
	 * Gets the connection ID of the data channel.
	 */
	private String connectionId;

	private String id = CommonUtils.generateUuid();

	private Object lock = new Object();

	private AtomicCounter2 sendBuffer = new AtomicCounter2();

	private AtomicCounter2 bufferedAmountTracker = new AtomicCounter2();

	private ConnectionStateMachine stateMachine;

	/**
	 * Creates a new instance of the DataChannel2 class.
	 */
	public DataChannel2(String label, boolean ordered, String protocol) {
		setLabel(label);
		setOrdered(ordered);
		setProtocol(protocol);
		stateMachine = new ConnectionStateMachine();
	}

	/**
	 * Logs a message for an invalid transition.
	 * @param attemptedTransition The transition that was attempted.
	 */
	private void logInvalidTransition(ConnectionState attemptedTransition) {
		if (Log.isDebugEnabled()) {
			Log.debug(Format.format("Data channel {0} ({1}) state for stream {2} for connection {3} is currently {4}. Cannot transition to {5} state.", new Object[] { getId(), getLabel(), getStreamId(), getConnectionId(), Format.toLower(getState().toString()), Format.toLower(attemptedTransition.toString()) }));
		}
	}

	/**
	 * Raises the state change to the state change handlers.
	 */
	private void raiseStateChanged() {
		// Reads the dispatcher into a local once, so a removal that nulls the field between the
		// check and the call cannot cause a NullPointerException here.
		Callback2 stateChangedHandler = this.stateChangedHandler;
		if (stateChangedHandler != null) {
			// Exceptions from prepareStateChange or any handler are logged, not thrown, so
			// transitionState still calls onStateChanged and returns true.
			try {
				this.prepareStateChange();
				// Handlers receive the channel itself as their argument.
				stateChangedHandler.invoke(this);
			} catch (Exception ex) {
				Log.error(Format.format("Exception occurred while raising state change to the application code for data stream {0}.", getId()), ex);
			}
		}
	}

	/**
	 * Sets the label for the data channel.
	 * @param value The value to set.
	 */
	private void setLabel(String value) {
		label = value;
	}

	/**
	 * Sets a value indicating whether the data channel is ordered.
	 * @param value The value to set.
	 */
	private void setOrdered(boolean value) {
		ordered = value;
	}

	/**
	 * Sets the protocol for the data channel.
	 * @param value The value to set.
	 */
	private void setProtocol(String value) {
		protocol = value;
	}

	/**
	 * Gets a value indicating whether the data channel is ordered.
	 */
	public boolean isOrdered() {
		return ordered;
	}

    /**
     * Gets the connection state of the data channel.
     */
    public ConnectionState getState() {
        return stateMachine.getObject();
    }

    /**
	 * Gets the DataChannel2 instance's lock.
	 */
	Object getLock() {
        return lock;
    }

	/**
	 * Gets the label for the data channel.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the ID for the stream this data channel is using.
	 */
	public String getStreamId() {
		return streamId;
	}

	/**
	 * Gets the protocol for the data channel.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * Raises in a new data message.
	 */
	protected void raiseBinaryMessage(DataBuffer2 data) {
		// The length is counted even when no message handler is set.
		raiseBufferedAmountChanged(data.getLength());
		Callback2<ChannelMessage> handler = getMessageHandler();
		if (handler != null) {
			ChannelMessage message = new ChannelMessage();
			message.setBinaryMessage(data);
			handler.invoke(message);
		}
	}

	/**
	 * Raises in a new text message.
	 */
	protected void raiseStringMessage(String text) {
		// Text is measured by its UTF-8 byte count, not its character count; "é" counts as 2.
		byte[] data = Utf8Codec.encode(text);
		int dataLen = ArrayLengths.byteArrayLength(data);
		raiseBufferedAmountChanged(dataLen);
		Callback2<ChannelMessage> handler = getMessageHandler();
		if (handler != null) {
			ChannelMessage message = new ChannelMessage();
			message.setTextMessage(text);
			handler.invoke(message);
		}
	}

	/**
	 * Raises a new buffered amount event.
	 */
	protected void raiseBufferedAmountChanged(int amount) {
		// Handlers see the amount before the counters change. sendBuffer grows by one per call,
		// while bufferedAmountTracker grows by the byte amount.
		Callback2<Integer> bufferedAmountHandler = this.bufferedAmountHandler;
		if (bufferedAmountHandler != null) {
			bufferedAmountHandler.invoke(amount);
		}

		// Count the message.
		sendBuffer.increment();

		// Increment buffered amount.
		bufferedAmountTracker.add(amount);
	}

	void removeBufferedAmountHandler(Callback2<Integer> value) {
		Callback2<Integer> handler = value;
		// A NamedHandler is matched by id, so a different instance with the same id removes the
		// registered one. When no id matches, the given instance itself is removed.
		if (value instanceof NamedHandler) {
			handler = Collections2.findById(bufferedAmountHandlers, ((NamedHandler)value).getId());
			if (handler == null)
				handler = value;
		}

		this.bufferedAmountHandlers.remove(handler);
		// Clearing the dispatcher when the list is empty makes the next add build a new one.
		if (this.bufferedAmountHandlers.size() == 0)
			this.bufferedAmountHandler = null;
	}

	void removeBufferedAmountLowHandler(Callback2<Integer> value) {
		Callback2<Integer> handler = value;
		if (value instanceof NamedHandler) {
			handler = Collections2.findById(bufferedAmountLowHandlers, ((NamedHandler)value).getId());
			if (handler == null)
				handler = value;
		}

		this.bufferedAmountLowHandlers.remove(handler);
		if (this.bufferedAmountLowHandlers.size() == 0)
			this.bufferedAmountLowHandler = null;
	}

	public void removeStateChangedHandler(Callback2 value) {
		Callback2 handler = value;
		if (value instanceof NamedHandler) {
			handler = (Callback2)Collections2.findById(stateChangedHandlers, ((NamedHandler)value).getId());
			if (handler == null)
				handler = value;
		}

		this.stateChangedHandlers.remove(handler);
		if (this.stateChangedHandlers.size() == 0)
			this.stateChangedHandler = null;
	}

	/**
	 * Sets the connection ID of the data channel.
	 * @param value The value to set.
	 */
	void setConnectionId(String value) {
		connectionId = value;
	}

	/**
	 * Sets the message handler.
	 */
	public void setMessageHandler(Callback2<ChannelMessage> value) {
		messageHandler = value;
	}

    void applyOptions(UnaryFunction<String, Object> options) {
    }

	/**
	 * Transitions the current state of the data channel.
	 * @param value The new state of the data channel.
	 * @return True if the data channel was successfully transitioned, otherwise false.
	 */
	boolean transitionState(ConnectionState value) {
		// The transition, its logging and all handler callbacks run while holding the lock.
		synchronized (getLock()) {
			if (stateMachine.tryRefresh(value)) {
				if (Log.isInfoEnabled()) {
					if (Collections2.isEqual(getState(), ConnectionState.Connected)) {
						Log.info(Format.format("Data channel {0} ({1} for stream {2} for connection {3} took {4}ms to connect.", new Object[] { getId(), getLabel(), getStreamId(), getConnectionId(), LongStrings.toText(stateMachine.getInterval() / TimeUnits.getTicksPerMillisecond()) }));
					}
					Log.info(Format.format("Setting data channel {0} ({1}) state for stream {2} for connection {3} to {4}.", new Object[] { getId(), getLabel(), getStreamId(), getConnectionId(), Format.toLower(getState().toString()) }));
				}
				raiseStateChanged();
				onStateChanged();
				return true;
			} else {
				// Repeating the current state, or closing a channel that is already Closed or
				// Failed, returns false without a debug log. Any other rejected transition is
				// logged.
				if (Collections2.isEqual(value, getState()) || (Collections2.isEqual(value, ConnectionState.Closing) && (Collections2.isEqual(getState(), ConnectionState.Closed) || Collections2.isEqual(getState(), ConnectionState.Failed)))) {
					// Suppress logging.
				} else {
					logInvalidTransition(value);
				}
				return false;
			}
		}
	}

	public void setLock(Object lock) {
        // Only a lock not equal to the current one replaces it and calls onLockChanged.
        if (!Collections2.isEqual(this.lock, lock)) {
            this.lock = lock;
            onLockChanged();
        }
    }

	/**
	 * Sets the ID for the stream this data channel is using.
	 *
	 * @param value
	 *            The value to set.
	 */
	void setStreamId(String value) {
		streamId = value;
	}

    /**
     * Gets the ID of the data channel.
     */
    public String getId() {
        return id;
    }

	/**
	 * Null handlers are ignored.
	 */
	void addBufferedAmountHandler(Callback2<Integer> value) {
		if (value != null) {
			if (this.bufferedAmountHandler == null) {
				final DataChannel2 thisRef = this;
				this.bufferedAmountHandler = new Callback2<Integer>() {
					@Override
					public void invoke(Integer amount) {
						// Iterates over a copy, so a handler may add or remove handlers during
						// dispatch without a ConcurrentModificationException.
						List<Callback2<Integer>> handlers = new ArrayList<Callback2<Integer>>(thisRef.bufferedAmountHandlers);
						for (Callback2<Integer> handler : handlers) {
							handler.invoke(amount);
						}
					}
				};
			}
			this.bufferedAmountHandlers.add(value);
		}
	}

	void addBufferedAmountLowHandler(Callback2<Integer> value) {
		if (value != null) {
			if (this.bufferedAmountLowHandler == null) {
				final DataChannel2 thisRef = this;
				this.bufferedAmountLowHandler = new Callback2<Integer>() {
					@Override
					public void invoke(Integer amount) {
						List<Callback2<Integer>> handlers = new ArrayList<Callback2<Integer>>(thisRef.bufferedAmountLowHandlers);
						for (Callback2<Integer> handler : handlers) {
							handler.invoke(amount);
						}
					}
				};
			}
			this.bufferedAmountLowHandlers.add(value);
		}
	}

	public void addStateChangedHandler(Callback2 value) {
		if (value != null) {
			if (this.stateChangedHandler == null) {
				final DataChannel2 thisRef = this;
				this.stateChangedHandler = new Callback2() {
					@Override
					public void invoke(Object copiedObject) {
						List handlers = new ArrayList(thisRef.stateChangedHandlers);
						for (Object handler : handlers) {
							((Callback2)handler).invoke(copiedObject);
						}
					}
				};
			}
			this.stateChangedHandlers.add(value);
		}
	}

	/**
	 * Gets the connection ID of the data channel.
	 */
	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * Gets the message handler.
	 */
	public Callback2<ChannelMessage> getMessageHandler() {
		return messageHandler;
	}

    protected void onStateChanged() {
    }

    protected void onLockChanged() {
    }

    /**
     * Called just before state-changed handlers run, and only when at least one is registered.
     */
    protected abstract Object prepareStateChange();

}
