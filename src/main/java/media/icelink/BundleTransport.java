package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the RTP and RTCP packets that arrive on one ICE transport to the RTP listeners of the
 * streams bundled on it (RFC 7983 and 5761 demultiplexing; DTLS records go to the DTLS
 * transport). RTP goes to the listener that took the packet's SSRC, and an SSRC not yet seen to
 * the only listener, or to the listener of the media id that the packet's first header extension
 * element names; RTCP goes to every listener.
 */
public class BundleTransport {

    private final String id = UuidFactory.newUuid().toString();
    private final IceTransport iceTransport;
    private DtlsTransport dtlsTransport;
    private final HashMap<String, RtpListener> listenersByMediaId = new HashMap<>();
    private final HashMap<Long, RtpListener> listenersBySsrc = new HashMap<>();
    private boolean stopped;

    public BundleTransport(IceTransport iceTransport, DtlsTransport dtlsTransport) {
        this.iceTransport = iceTransport;
        this.dtlsTransport = dtlsTransport;
        iceTransport.addOnReceive(new Callback2<DataBuffer2>() {
            @Override
            public void invoke(DataBuffer2 packet) {
                receive(packet);
            }
        });
    }

    public String getId() {
        return id;
    }

    public IceTransport getIceTransport() {
        return iceTransport;
    }

    public DtlsTransport getDtlsTransport() {
        return dtlsTransport;
    }

    public void setDtlsTransport(DtlsTransport value) {
        dtlsTransport = value;
    }

    /**
     * The local address of the ICE transport's socket; null until it has one.
     */
    public java.net.InetSocketAddress getLocalAddress() {
        return iceTransport.getLocalAddress();
    }

    /**
     * Hands the local certificate fingerprint that the stream's description announces to the
     * DTLS transport, which then presents that certificate (without DTLS there is none to pick).
     */
    public void setCertificate(StringPair fingerprint) {
        DtlsTransport dtls = dtlsTransport;
        if (dtls != null) {
            dtls.setCertificate(fingerprint);
        }
    }

    /**
     * Adds the RTP listener of the stream with the given media id (a null listener is skipped).
     */
    public void addListener(RtpListener listener, String mediaId) {
        if (listener == null) {
            return;
        }
        synchronized (listenersByMediaId) {
            listenersByMediaId.put(mediaId, listener);
        }
    }

    /**
     * Stops handing packets on.
     */
    public void stop() {
        synchronized (listenersByMediaId) {
            stopped = true;
            listenersByMediaId.clear();
            listenersBySsrc.clear();
        }
    }

    private static boolean isRtcp(DataBuffer2 packet) {
        int type = packet.readUnsignedByte(1);
        return type >= 192 && type <= 223;
    }

    void receive(DataBuffer2 packet) {
        if (packet.getLength() < 12) {
            return;
        }
        int first = packet.readUnsignedByte(0);
        if (first < 128 || first > 191) {
            return;
        }
        ArrayList<RtpListener> targets = new ArrayList<>();
        if (isRtcp(packet)) {
            synchronized (listenersByMediaId) {
                if (stopped) {
                    return;
                }
                for (RtpListener listener : listenersByMediaId.values()) {
                    if (!targets.contains(listener)) {
                        targets.add(listener);
                    }
                }
            }
            for (RtpListener listener : targets) {
                TimedBatch batch = new TimedBatch();
                // An SRTCP packet does not split before its transport unprotects it.
                DataBuffer[] items = DataBuffer.fromBuffer(packet);
                batch.setItems(items == null ? new DataBuffer[0] : items);
                batch.setPacket(packet);
                batch.setTimestamp(Stopwatch.now());
                listener.receiveRtcp(batch);
            }
            return;
        }
        RtpHeader header = RtpHeader.parse(packet);
        if (header == null) {
            return;
        }
        RtpListener listener = findListener(header);
        if (listener == null) {
            return;
        }
        ConnectionState4 state = new ConnectionState4();
        state.setBuffer(packet);
        state.setHeader(header);
        state.setStartTime(Stopwatch.now());
        state.setEndTime(Stopwatch.now());
        listener.receiveRtp(state);
    }

    private RtpListener findListener(RtpHeader header) {
        synchronized (listenersByMediaId) {
            if (stopped) {
                return null;
            }
            RtpListener listener = listenersBySsrc.get(header.getSsrc());
            if (listener == null) {
                if (listenersByMediaId.size() == 1) {
                    listener = listenersByMediaId.values().iterator().next();
                } else if (header.getExtension() != null) {
                    listener = listenersByMediaId.get(readMediaId(header.getExtension()));
                }
                if (listener != null) {
                    listenersBySsrc.put(header.getSsrc(), listener);
                }
            }
            return listener;
        }
    }

    /**
     * The value of the first one-byte header extension element (RFC 8285), which carries the
     * media id where the mid extension is negotiated first.
     */
    private static String readMediaId(FrameFilter extension) {
        byte[] profile = extension.getId();
        if (profile == null || profile.length < 2 || (profile[0] & 0xFF) != 0xBE || (profile[1] & 0xFF) != 0xDE
            || extension.getLength() == 0) {
            return null;
        }
        DataBuffer2 data = DataBuffer2.allocate(extension.getLength() * 4);
        extension.write(data, 0);
        int length = (data.readUnsignedByte(0) & 0x0F) + 1;
        if (data.getLength() < 1 + length) {
            return null;
        }
        return new String(data.getBuffer(), data.getOffset() + 1, length, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
