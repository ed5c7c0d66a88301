/*
 * Keeps the channel's settings and mutable state behind one lock, which the owner may pass in so
 * that several objects synchronize on it. The owner assigns the stream id, transport and state,
 * and sends pass to the transport only while the state is Open. Incoming bytes, text and state
 * changes go to handlers kept by id in insertion order. Each dispatch copies the handlers under
 * the lock and invokes them outside it, so a handler added during a dispatch first runs on the
 * next event.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A data channel as its SCTP stream carries it (RFC 8831): label, ordering, protocol, the stream
 * id that the reliable data transport gives it, its state, and the messages it receives and
 * sends over that transport. A callback added more than once under one id runs once.
 */
public class InnerDataChannel {

    private final String label;
    private final boolean ordered;
    private final String protocol;
    private final Object lock;
    /**
     * -1 means no stream id has been assigned yet.
     */
    private int sctpStreamId = -1;
    private ReliableDataTransport transport;
    private InnerDataChannelState state = InnerDataChannelState.New;
    private final LinkedHashMap<String, Callback2<DataBuffer2>> bytesHandlers = new LinkedHashMap<>();
    private final LinkedHashMap<String, Callback2<String>> stringHandlers = new LinkedHashMap<>();
    private final LinkedHashMap<String, Callback2<InnerDataChannel>> stateHandlers = new LinkedHashMap<>();

    public InnerDataChannel(String label, boolean ordered, String protocol, Object lock) {
        this.label = label;
        this.ordered = ordered;
        this.protocol = protocol;
        // A null lock gives the channel a private lock object.
        this.lock = lock == null ? new Object() : lock;
    }

    public String getLabel() {
        return label;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public String getProtocol() {
        return protocol;
    }

    public InnerDataChannelState getState() {
        synchronized (lock) {
            return state;
        }
    }

    int getSctpStreamId() {
        return sctpStreamId;
    }

    void setSctpStreamId(int value) {
        sctpStreamId = value;
    }

    void setTransport(ReliableDataTransport value) {
        transport = value;
    }

    /**
     * Sends a text message to the peer's channel; the channel must be open.
     */
    public void sendDataString(String text) {
        getOpenTransport().send(this, text);
    }

    /**
     * Sends a binary message to the peer's channel; the channel must be open.
     */
    public void sendDataBytes(DataBuffer2 data) {
        getOpenTransport().send(this, data);
    }

    private ReliableDataTransport getOpenTransport() {
        synchronized (lock) {
            // Open alone is not enough: a channel whose transport was never set also throws, so a
            // send cannot reach a null transport.
            if (state != InnerDataChannelState.Open || transport == null) {
                throw new IllegalStateException("Data channel " + label + " is not open.");
            }
            return transport;
        }
    }

    public void addDataBytesHandler(IdentifiedCallback<DataBuffer2> handler) {
        synchronized (lock) {
            // Adding a handler under an id already present replaces the earlier handler, yet it
            // keeps that id's original place in the LinkedHashMap order.
            bytesHandlers.put(handler.getId(), handler);
        }
    }

    public void addDataBytesListener(IdentifiedCallback<DataBuffer2> listener) {
        addDataBytesHandler(listener);
    }

    public void addDataStringHandler(IdentifiedCallback<String> handler) {
        synchronized (lock) {
            stringHandlers.put(handler.getId(), handler);
        }
    }

    public void addDataStringListener(IdentifiedCallback<String> listener) {
        addDataStringHandler(listener);
    }

    public void addInnerStateChangedHandler(IdentifiedCallback<InnerDataChannel> handler) {
        synchronized (lock) {
            stateHandlers.put(handler.getId(), handler);
        }
    }

    public void addInnerStateChangedListener(IdentifiedCallback<InnerDataChannel> listener) {
        addInnerStateChangedHandler(listener);
    }

    void setState(InnerDataChannelState value) {
        ArrayList<Callback2<InnerDataChannel>> handlers;
        synchronized (lock) {
            // Setting the current state again fires nothing, so Open followed by Open runs the
            // handlers once.
            if (state == value) {
                return;
            }
            state = value;
            // The handlers are snapshotted before the lock is released, so the callbacks run
            // unlocked and may safely add handlers while iteration proceeds over the copy.
            handlers = new ArrayList<>(stateHandlers.values());
        }
        for (Callback2<InnerDataChannel> handler : handlers) {
            handler.invoke(this);
        }
    }

    void receiveBytes(DataBuffer2 data) {
        ArrayList<Callback2<DataBuffer2>> handlers;
        synchronized (lock) {
            // Same snapshot approach: copy under the lock, then invoke without holding it.
            handlers = new ArrayList<>(bytesHandlers.values());
        }
        for (Callback2<DataBuffer2> handler : handlers) {
            handler.invoke(data);
        }
    }

    void receiveString(String text) {
        ArrayList<Callback2<String>> handlers;
        synchronized (lock) {
            // Text messages are dispatched the same way as bytes, over a snapshot of the string
            // handlers.
            handlers = new ArrayList<>(stringHandlers.values());
        }
        for (Callback2<String> handler : handlers) {
            handler.invoke(text);
        }
    }
}
