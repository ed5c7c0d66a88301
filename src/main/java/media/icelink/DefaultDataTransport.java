package media.icelink;

import java.util.ArrayList;

/**
 * The data stream of the data stream factory that also sends: payloads go out as binary
 * messages on the first data channel that opens (a local one acknowledged by the peer, or one that
 * the peer opened). Queued payloads, at most the channel options' queue size, wait for it. It is
 * a transport too, whose descriptions connect it.
 */
class DefaultDataTransport extends DefaultTransport implements DataTransport {

    private final ArrayList<DataBuffer2> queued = new ArrayList<>();
    private final ArrayList<Callback2<DataBuffer2>> sendListeners = new ArrayList<>();
    private InnerDataChannel openChannel;

    public DefaultDataTransport(ChannelOptions channelOptions, ChannelParameter[] channelParameters, DtlsVersion minimumVersion,
                                DtlsVersion maximumVersion, KeyValueEntry localCertificate, int[] localPorts,
                                Callback2<byte[]> controlMessageReceived, Callback2<DataBuffer2> payloadReceived) {
        super(channelOptions, channelParameters, minimumVersion, maximumVersion, localCertificate, localPorts,
            controlMessageReceived, payloadReceived);
    }

    public Failure getStatus() {
        return getDescription();
    }

    public void addReceiveListener(Callback2<DataBuffer2> listener) {
        addRemoteListener(listener);
    }

    public void addSendListener(Callback2<DataBuffer2> listener) {
        synchronized (lock) {
            sendListeners.add(listener);
        }
    }

    /**
     * Sends the payload once a channel is open; a full queue refuses it with an error.
     */
    public void queue(DataBuffer2 data) {
        boolean full;
        synchronized (lock) {
            full = queued.size() >= channelOptions.getMaxQueueSize();
            if (!full) {
                queued.add(data);
            }
        }
        if (full) {
            raiseError(new IllegalStateException("The send queue is full."));
            return;
        }
        flush();
    }

    /**
     * Sends the payload now; without an open channel the error listeners hear of it.
     */
    public void send(DataBuffer2 data) {
        InnerDataChannel channel;
        synchronized (lock) {
            channel = openChannel;
        }
        try {
            if (channel == null) {
                throw new IllegalStateException("No data channel is open.");
            }
            channel.sendDataBytes(data);
        } catch (RuntimeException ex) {
            raiseError(ex);
            return;
        }
        ArrayList<Callback2<DataBuffer2>> listeners;
        synchronized (lock) {
            listeners = new ArrayList<>(sendListeners);
        }
        for (Callback2<DataBuffer2> listener : listeners) {
            listener.invoke(data);
        }
    }

    @Override
    protected void channelOpened(InnerDataChannel channel) {
        synchronized (lock) {
            if (openChannel == null) {
                openChannel = channel;
            }
        }
        flush();
    }

    private void flush() {
        while (true) {
            DataBuffer2 data;
            synchronized (lock) {
                if (openChannel == null || queued.isEmpty()) {
                    return;
                }
                data = queued.remove(0);
            }
            send(data);
        }
    }
}
