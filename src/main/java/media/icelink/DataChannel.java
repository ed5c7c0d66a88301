package media.icelink;

/**
 * A DataStream channel.
 */
public class DataChannel extends DataChannel2<DataChannel> implements ChannelParameter {
    // --- private instance fields ---

    private InnerDataChannel innerChannel;

    // --- helper methods ---

    private void bindInnerChannel() {
        // Each message and state callback is registered twice, once as a handler and once as a
        // listener, under the same id string.
        getInnerChannel().addDataBytesHandler(new IdentifiedCallback<DataBuffer2>() {
            @Override
            public void invoke(DataBuffer2 x) {
                raiseBinaryMessage(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannelBase<fm.icelink.DataChannel>.raiseDataBytes";
            }
        });

        getInnerChannel().addDataBytesListener(new IdentifiedCallback<DataBuffer2>() {
            @Override
            public void invoke(DataBuffer2 x) {
                raiseBinaryMessage(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannelBase<fm.icelink.DataChannel>.raiseDataBytes";
            }
        });

        getInnerChannel().addDataStringHandler(new IdentifiedCallback<String>() {
            @Override
            public void invoke(String x) {
                raiseStringMessage(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannelBase<fm.icelink.DataChannel>.raiseDataString";
            }
        });

        getInnerChannel().addDataStringListener(new IdentifiedCallback<String>() {
            @Override
            public void invoke(String x) {
                raiseStringMessage(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannelBase<fm.icelink.DataChannel>.raiseDataString";
            }
        });

        getInnerChannel().addInnerStateChangedHandler(new IdentifiedCallback<InnerDataChannel>() {
            @Override
            public void invoke(InnerDataChannel x) {
                onInnerChannelStateChange(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannel.processInnerChannelStateChange";
            }
        });

        getInnerChannel().addInnerStateChangedListener(new IdentifiedCallback<InnerDataChannel>() {
            @Override
            public void invoke(InnerDataChannel x) {
                onInnerChannelStateChange(x);
            }

            @Override
            public String getId() {
                return "fm.icelink.DataChannel.processInnerChannelStateChange";
            }
        });
    }

    /**
     * Maps the inner channel state onto this channel's connection state. Any state not listed
     * leaves the connection state unchanged.
     */
    private void onInnerChannelStateChange(InnerDataChannel x) {
        InnerDataChannelState innerChannelState = x.getState();
        if (innerChannelState == InnerDataChannelState.Opening) {
            transitionState(ConnectionState.Connecting);
        } else if (innerChannelState == InnerDataChannelState.Open) {
            transitionState(ConnectionState.Connected);
        } else if (innerChannelState == InnerDataChannelState.Closing) {
            transitionState(ConnectionState.Closing);
        } else if (innerChannelState == InnerDataChannelState.Closed) {
            transitionState(ConnectionState.Closed);
        } else if (innerChannelState == InnerDataChannelState.Failed) {
            transitionState(ConnectionState.Failed);
        }
    }

    // --- overrides ---

    @Override
    protected void onLockChanged() {
        // The inner channel is created from this channel's label, ordering, protocol and lock only
        // if none is set yet.
        super.onLockChanged();

        if (getInnerChannel() == null) {
            setInnerChannel(new InnerDataChannel(super.getLabel(), super.isOrdered(), super.getProtocol(), super.getLock()));
        }

        // Runs on every lock change, including when the inner channel already existed.
        bindInnerChannel();
    }

    /**
     * Returns this channel as the state-change sender.
     */
    @Override
    protected Object prepareStateChange() {
        asDataChannel();
        return this;
    }

    // --- accessors ---

    public InnerDataChannel getInnerChannel() {
        return innerChannel;
    }

    void setInnerChannel(InnerDataChannel value) {
        innerChannel = value;
    }

    // --- methods ---

    /**
     * Sends a text message over the stream's reliable data transport; the channel must be open.
     */
    public void sendDataString(String text) {
        getInnerChannel().sendDataString(text);
    }

    /**
     * Sends a binary message over the stream's reliable data transport; the channel must be open.
     */
    public void sendDataBytes(DataBuffer2 data) {
        getInnerChannel().sendDataBytes(data);
    }

    /**
     * Casts this object as a data channel.
     */
    protected DataChannel asDataChannel() {
        return this;
    }

    // --- constructors ---

    DataChannel(InnerDataChannel inner, Object lock) {
        // Label, ordering and protocol are copied from the inner channel. It is set before the
        // lock, so if setting the lock leads to onLockChanged, no second inner channel is created.
        this(inner.getLabel(), inner.isOrdered(), inner.getProtocol());

        setInnerChannel(inner);
        super.setLock(lock);
    }

    /**
     * Creates a DataStream channel with a label. Channel will be ordered and
     * use default protocol.
     *
     * @param label
     *            The label.
     */
    public DataChannel(String label) {
        this(label, true);
    }

    /**
     * Creates a DataStream channel with a label and order. Channel will use
     * default protocol.
     *
     * @param label
     *            The label.
     * @param ordered
     *            Ordered (TCP-style).
     */
    public DataChannel(String label, boolean ordered) {
        this(label, ordered, Strings.DEFAULT_PROTOCOL);
    }

    /**
     * Creates a DataStream channel with a label, order, and protocol.
     *
     * @param label
     *            The label.
     * @param ordered
     *            Ordered (TCP-style).
     * @param protocol
     *            The protocol.
     */
    public DataChannel(String label, boolean ordered, String protocol) {
        super(label, ordered, protocol);
    }
}
