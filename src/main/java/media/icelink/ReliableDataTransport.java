/*
 * Runs one state machine, New to Opening to Connected, that ends in Closed or Failed; once it is
 * in either of those, no further state change is made. The shared lock guards the state, the
 * handler list and the stream-id map. Handlers, channel state changes and SCTP sends run outside
 * the lock. Incoming SCTP messages reach receive, which is registered in the constructor. It sends
 * control messages to the open and ack logic, and data messages to the channel mapped to their
 * stream id.
 */
package media.icelink;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The data channels of a data stream over its SCTP association (RFC 8831, with the data channel
 * establishment protocol of RFC 8832): each local channel gets an SCTP stream id (even on the
 * DTLS client, odd on the server) and is opened with DATA_CHANNEL_OPEN, open once acknowledged;
 * a channel that the peer opens is handed to the stream and acknowledged; string and binary
 * messages go to the channel of their stream, and a channel's own go out on its stream (an
 * empty one as a single zero byte with the empty payload protocol id).
 */
public class ReliableDataTransport {

    /**
     * Payload protocol ids of RFC 8831: control messages, UTF-8 strings, binary data, and the
     * markers for an empty string and empty binary data.
     */
    static final long PPID_CONTROL = 50;
    static final long PPID_STRING = 51;
    static final long PPID_BINARY = 53;
    static final long PPID_STRING_EMPTY = 56;
    static final long PPID_BINARY_EMPTY = 57;
    /**
     * Message types of the establishment protocol, and the channel-type bit that marks a reliable
     * unordered channel.
     */
    private static final int MESSAGE_OPEN = 0x03;
    private static final int MESSAGE_ACK = 0x02;
    private static final int CHANNEL_RELIABLE_UNORDERED = 0x80;

    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final SctpTransport sctpTransport;
    private final InnerDataChannel[] channels;
    private final Callback2<InnerDataChannel> remoteChannelHandler;
    /**
     * Maps an SCTP stream id to its channel: local channels once start gives them ids, remote ones
     * once their open arrives. It is read and written only under the lock.
     */
    private final HashMap<Integer, InnerDataChannel> channelsByStream = new HashMap<>();
    private ConnectionState2 state = ConnectionState2.New;
    private Failure failure;
    private final ArrayList<IdentifiedCallback<ReliableDataTransport>> stateHandlers = new ArrayList<>();

    public ReliableDataTransport(Object lock, SctpTransport sctpTransport, InnerDataChannel[] channels,
                                 Callback2<InnerDataChannel> remoteChannelHandler) {
        this.lock = lock;
        this.sctpTransport = sctpTransport;
        this.channels = channels;
        this.remoteChannelHandler = remoteChannelHandler;
        // Registered before start, so messages can arrive early; data for a stream with no channel
        // yet is dropped in receive.
        sctpTransport.addOnMessage(this::receive);
    }

    public String getId() {
        return id;
    }

    public ConnectionState2 getState() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * Set only when start fails, just before the state turns Failed; null otherwise.
     */
    public Failure getFailure() {
        return failure;
    }

    public void addOnStateChange(IdentifiedCallback<ReliableDataTransport> handler) {
        synchronized (lock) {
            stateHandlers.add(handler);
        }
    }

    public void removeOnStateChange(IdentifiedCallback<ReliableDataTransport> handler) {
        synchronized (lock) {
            // Removal goes by id, so another callback object with the same id removes the
            // registered one.
            Asn1Utils.removeById(stateHandlers, handler.getId());
        }
    }

    /**
     * Returns false without notifying when the state is unchanged or already Closed or Failed, so
     * those end states stick. Handlers run on a copy taken under the lock, so a handler may add or
     * remove handlers while they are being called.
     */
    private boolean setState(ConnectionState2 value) {
        ArrayList<IdentifiedCallback<ReliableDataTransport>> handlers;
        synchronized (lock) {
            if (state == value || state == ConnectionState2.Closed || state == ConnectionState2.Failed) {
                return false;
            }
            state = value;
            handlers = new ArrayList<>(stateHandlers);
        }
        for (IdentifiedCallback<ReliableDataTransport> handler : handlers) {
            handler.invoke(this);
        }
        return true;
    }

    /**
     * Opens the local channels once the association is up. The DTLS server takes the odd stream
     * ids. The second flag tells whether the local description was an offer; the ids do not
     * depend on it.
     */
    public void start(boolean dtlsServer, boolean offerer) {
        // A call while already Opening, or after Closed or Failed, returns here without opening
        // anything.
        if (!setState(ConnectionState2.Opening)) {
            return;
        }
        // Example: on the DTLS server three channels get stream ids 1, 3 and 5, and on the client
        // 0, 2 and 4, so the two sides never pick the same id.
        int streamId = dtlsServer ? 1 : 0;
        try {
            for (InnerDataChannel channel : channels) {
                // The id and map entry are set before the open is sent, so an acknowledgement on
                // that stream finds its channel.
                synchronized (lock) {
                    channel.setSctpStreamId(streamId);
                    channel.setTransport(this);
                    channelsByStream.put(streamId, channel);
                }
                channel.setState(InnerDataChannelState.Opening);
                sctpTransport.send(streamId, PPID_CONTROL, openMessage(channel), true);
                streamId += 2;
            }
        } catch (RuntimeException ex) {
            failure = new Failure(FailureType.ConnectionTransportStartError, ex);
            setState(ConnectionState2.Failed);
            return;
        }
        // Connected means every open message went to SCTP; each channel turns Open only when its
        // acknowledgement arrives.
        setState(ConnectionState2.Connected);
    }

    /**
     * Builds the open message: type, channel type (0 for ordered, else the unordered bit), zero
     * priority, zero reliability parameter, the label and protocol lengths, then their UTF-8
     * bytes. A null label or protocol counts as empty. Example: label "chat" with no protocol
     * gives 12 + 4 = 16 bytes.
     */
    private static byte[] openMessage(InnerDataChannel channel) {
        byte[] label = channel.getLabel() == null ? new byte[0] : channel.getLabel().getBytes(StandardCharsets.UTF_8);
        byte[] protocol = channel.getProtocol() == null ? new byte[0] : channel.getProtocol().getBytes(StandardCharsets.UTF_8);
        ByteBuilder builder = new ByteBuilder();
        builder.writeByte((byte) MESSAGE_OPEN);
        builder.writeByte((byte) (channel.isOrdered() ? 0 : CHANNEL_RELIABLE_UNORDERED));
        builder.writeBytes(BitSerializer.writeUInt16(0, false));
        builder.writeBytes(BitSerializer.writeUInt32(0, false));
        builder.writeBytes(BitSerializer.writeUInt16(label.length, false));
        builder.writeBytes(BitSerializer.writeUInt16(protocol.length, false));
        builder.writeBytes(label);
        builder.writeBytes(protocol);
        return builder.toArray();
    }

    private void receive(int streamId, long payloadProtocolId, byte[] data) {
        // Control messages are handled whatever the stream. Other payloads are dropped when no
        // channel is mapped to their stream or their id is none of the four data ids.
        if (payloadProtocolId == PPID_CONTROL) {
            receiveControl(streamId, data);
            return;
        }
        InnerDataChannel channel;
        synchronized (lock) {
            channel = channelsByStream.get(streamId);
        }
        if (channel == null) {
            return;
        }
        if (payloadProtocolId == PPID_STRING) {
            channel.receiveString(new String(data, StandardCharsets.UTF_8));
        } else if (payloadProtocolId == PPID_STRING_EMPTY) {
            // The empty ids carry a placeholder byte that is ignored; the channel gets an empty
            // string or buffer.
            channel.receiveString("");
        } else if (payloadProtocolId == PPID_BINARY) {
            channel.receiveBytes(DataBuffer2.wrap(data));
        } else if (payloadProtocolId == PPID_BINARY_EMPTY) {
            channel.receiveBytes(DataBuffer2.createEmpty());
        }
    }

    private void receiveControl(int streamId, byte[] data) {
        if (data.length < 1) {
            return;
        }
        // Only the ack and open types are acted on; any other type is dropped.
        int type = data[0] & 0xFF;
        if (type == MESSAGE_ACK) {
            InnerDataChannel channel;
            synchronized (lock) {
                channel = channelsByStream.get(streamId);
            }
            if (channel != null) {
                channel.setState(InnerDataChannelState.Open);
            }
        } else if (type == MESSAGE_OPEN && data.length >= 12) {
            int labelLength = BitSerializer.readUInt16(data, 8, false);
            int protocolLength = BitSerializer.readUInt16(data, 10, false);
            // An open shorter than its 12-byte fixed part, or whose lengths run past the data, is
            // ignored and not acknowledged.
            if (data.length < 12 + labelLength + protocolLength) {
                return;
            }
            String label = new String(data, 12, labelLength, StandardCharsets.UTF_8);
            String protocol = new String(data, 12 + labelLength, protocolLength, StandardCharsets.UTF_8);
            // The channel is ordered unless the unordered bit is set; the priority and reliability
            // parameter are not read.
            boolean ordered = ((data[1] & 0xFF) & CHANNEL_RELIABLE_UNORDERED) == 0;
            InnerDataChannel channel = new InnerDataChannel(label, ordered, protocol, lock);
            channel.setSctpStreamId(streamId);
            channel.setTransport(this);
            synchronized (lock) {
                // A new open on a stream that already has a channel replaces the mapping.
                channelsByStream.put(streamId, channel);
            }
            // The stream takes the channel before the peer learns that it is open, so that the
            // peer's first message finds its handlers.
            channel.setState(InnerDataChannelState.Open);
            if (remoteChannelHandler != null) {
                remoteChannelHandler.invoke(channel);
            }
            sctpTransport.send(streamId, PPID_CONTROL, new byte[]{(byte) MESSAGE_ACK}, true);
        }
    }

    void send(InnerDataChannel channel, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        sendMessage(channel, data, PPID_STRING, PPID_STRING_EMPTY);
    }

    void send(InnerDataChannel channel, DataBuffer2 data) {
        sendMessage(channel, data.toArray(), PPID_BINARY, PPID_BINARY_EMPTY);
    }

    private void sendMessage(InnerDataChannel channel, byte[] data, long payloadProtocolId, long emptyPayloadProtocolId) {
        // An empty message goes as one zero byte under the empty id. The other side tells it apart
        // by that id, and receive here turns it back into an empty value.
        if (data.length == 0) {
            sctpTransport.send(channel.getSctpStreamId(), emptyPayloadProtocolId, new byte[1], channel.isOrdered());
        } else {
            sctpTransport.send(channel.getSctpStreamId(), payloadProtocolId, data, channel.isOrdered());
        }
    }

    /**
     * Closes the channels and the transport. Answers false if it was closed already.
     */
    public boolean stop() {
        ArrayList<InnerDataChannel> open;
        synchronized (lock) {
            if (state == ConnectionState2.Closed || state == ConnectionState2.Failed) {
                return false;
            }
            // The snapshot of every mapped channel, local or remote, is taken under the lock, so
            // the loop below never walks the live map. Each channel is set Closed before the
            // transport reports Closed.
            open = new ArrayList<>(channelsByStream.values());
        }
        for (InnerDataChannel channel : open) {
            channel.setState(InnerDataChannelState.Closed);
        }
        return setState(ConnectionState2.Closed);
    }
}
