/*
 * Runs an SCTP association over DTLS. Once start hooks the DTLS receive path, the DTLS client
 * sends INIT, the peer answers with an INIT ACK carrying a random cookie, and COOKIE ECHO returns
 * that cookie; a valid echo or a COOKIE ACK makes the state Connected. send splits each message
 * into DATA chunks, which stay in unacknowledged until a SACK's cumulative TSN covers them.
 * Received DATA is held by TSN, released in order, reassembled and passed to the message handlers.
 * A daemon timer thread resends the pending handshake chunk and stale DATA, and enforces
 * timeoutMillis; handlers and packet sends run outside the lock.
 */
package media.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.zip.CRC32C;

/**
 * The SCTP association of a data stream over the DTLS transport of its bundle (RFC 4960 on
 * RFC 8261): the DTLS client sends INIT, the four-way handshake with a state cookie sets the
 * verification tags and initial TSNs, messages go out as DATA chunks (fragmented to fit a
 * datagram) and are resent until acknowledged, and received DATA is acknowledged with SACKs and
 * handed on in TSN order, reassembled, with its stream id and payload protocol id.
 */
public class SctpTransport {

    /**
     * Receives one message: stream id, payload protocol id and data.
     */
    public interface MessageHandler {
        /**
         * Called once for each fully reassembled message, outside the lock.
         */
        void invoke(int streamId, long payloadProtocolId, byte[] data);
    }

    /**
     * Every packet header carries this value as both source and destination port.
     */
    private static final int PORT = 5000;
    /**
     * Largest payload per DATA chunk: a 2500-byte message becomes chunks of 1000, 1000 and 500
     * bytes with consecutive TSNs.
     */
    private static final int MAX_FRAGMENT = 1000;
    /**
     * Resend interval for the handshake chunk and unacknowledged DATA; the timer wakes every third
     * of it, 100 ms.
     */
    private static final long RETRANSMIT_MILLIS = 300;
    /**
     * Parameter type under which the state cookie is written into INIT ACK and looked for in
     * processInitAck.
     */
    private static final int COOKIE_PARAMETER = 7;

    private final Object lock;
    private final String id = UuidFactory.newUuid().toString();
    private final Scheduler scheduler;
    private final BundleTransport bundleTransport;
    private final BundleTransport primaryBundleTransport;
    private final int inboundStreams;
    private final int outboundStreams;
    private final long timeoutMillis;
    /**
     * Source of the local tag, the initial TSN and the state cookies.
     */
    private final SecureRandom random = new SecureRandom();
    private ConnectionState3 state = ConnectionState3.New;
    private Failure failure;
    private final ArrayList<IdentifiedCallback<SctpTransport>> stateHandlers = new ArrayList<>();
    private final ArrayList<MessageHandler> messageHandlers = new ArrayList<>();

    /**
     * Verification tag this side announces in INIT and INIT ACK; incoming packets other than INIT
     * must carry it, or the rest of the packet is dropped.
     */
    private final long localTag;
    /**
     * Learned from the peer's INIT or INIT ACK and written into every outgoing packet except INIT,
     * which goes out with 0.
     */
    private long peerTag;
    /**
     * TSN for the next DATA chunk sent; it starts random and is also announced as the initial TSN
     * in INIT and INIT ACK.
     */
    private long nextTsn;
    /**
     * Highest peer TSN handed out in order; it starts one below the peer's announced initial TSN,
     * so that TSN is the first one accepted.
     */
    private long peerCumulativeTsn;
    private boolean peerTsnKnown;
    /**
     * Random cookie sent in INIT ACK; a COOKIE ECHO is accepted only if its value equals these
     * bytes.
     */
    private byte[] cookie;
    /**
     * The INIT or COOKIE ECHO chunk still awaiting an answer; the timer resends it until a COOKIE
     * ACK sets it to null.
     */
    private byte[] pendingHandshake;
    private long handshakeSent;
    private long handshakeStarted;
    /**
     * DATA chunks sent but not yet covered by a SACK, keyed by TSN; sentAt holds each one's last
     * send time.
     */
    private final TreeMap<Long, SctpDataChunk> unacknowledged = new TreeMap<>();
    /**
     * Out-of-order DATA held until the gap before its TSN fills.
     */
    private final TreeMap<Long, SctpDataChunk> received = new TreeMap<>();
    /**
     * Fragments of the message being reassembled; a beginning fragment discards any partial
     * message left in it.
     */
    private final ArrayList<SctpDataChunk> fragments = new ArrayList<>();
    /**
     * Next stream sequence number per stream, indexed by stream id, so send needs stream ids below
     * outboundStreams.
     */
    private final int[] streamSequences;
    private DtlsTransport dtlsTransport;
    private Thread timerThread;

    public SctpTransport(Object lock, Scheduler scheduler, BundleTransport bundleTransport, BundleTransport primaryBundleTransport,
                         int inboundStreams, int outboundStreams, long timeoutMillis) {
        this.lock = lock;
        this.scheduler = scheduler;
        this.bundleTransport = bundleTransport;
        this.primaryBundleTransport = primaryBundleTransport;
        this.inboundStreams = inboundStreams;
        this.outboundStreams = outboundStreams;
        this.timeoutMillis = timeoutMillis;
        // Masking to 31 bits and adding 1 gives a tag from 1 to 0x7FFFFFFF, so it is never 0, the
        // tag used for INIT.
        this.localTag = 1 + (random.nextInt() & 0x7FFFFFFEL);
        // Masking with 0xFFFFFFFFL turns the signed int into an unsigned 32-bit TSN held in a
        // long.
        this.nextTsn = random.nextInt() & 0xFFFFFFFFL;
        this.streamSequences = new int[outboundStreams];
    }

    public String getId() {
        return id;
    }

    public ConnectionState3 getState() {
        synchronized (lock) {
            return state;
        }
    }

    public Failure getFailure() {
        return failure;
    }

    public void addOnStateChange(IdentifiedCallback<SctpTransport> handler) {
        synchronized (lock) {
            stateHandlers.add(handler);
        }
    }

    public void removeOnStateChange(IdentifiedCallback<SctpTransport> handler) {
        synchronized (lock) {
            Asn1Utils.removeById(stateHandlers, handler.getId());
        }
    }

    public void addOnMessage(MessageHandler handler) {
        synchronized (lock) {
            messageHandlers.add(handler);
        }
    }

    /**
     * Returns false for an unchanged state, and once the state is Closed or Failed, since those
     * two are final. Handlers are copied under the lock and invoked outside it, so a handler may
     * call back into this object.
     */
    private boolean setState(ConnectionState3 value) {
        ArrayList<IdentifiedCallback<SctpTransport>> handlers;
        synchronized (lock) {
            if (state == value || state == ConnectionState3.Closed || state == ConnectionState3.Failed) {
                return false;
            }
            state = value;
            handlers = new ArrayList<>(stateHandlers);
        }
        for (IdentifiedCallback<SctpTransport> handler : handlers) {
            handler.invoke(this);
        }
        return true;
    }

    private void fail(String message) {
        // The failure is stored before the state changes, so handlers that see Failed can already
        // read getFailure.
        failure = new Failure(FailureType.ConnectionTransportClosed, new Exception(message));
        setState(ConnectionState3.Failed);
    }

    /**
     * Starts the association over the connected DTLS transport of the bundle (the primary one's
     * where the stream is bundled); the DTLS client opens it.
     */
    public void start() {
        // Bundled streams share the primary bundle's DTLS transport, so that one is used when it
        // has one; otherwise this bundle's own.
        DtlsTransport dtls = primaryBundleTransport != null && primaryBundleTransport.getDtlsTransport() != null
            ? primaryBundleTransport.getDtlsTransport() : bundleTransport.getDtlsTransport();
        if (dtls == null) {
            throw new IllegalStateException("SCTP transport " + id + " has no DTLS transport below it.");
        }
        synchronized (lock) {
            // Only the first call from New goes on; later calls return before registering a second
            // receive handler or timer.
            if (state != ConnectionState3.New) {
                return;
            }
            dtlsTransport = dtls;
            handshakeStarted = System.currentTimeMillis();
        }
        dtls.addOnReceive(new Callback2<DataBuffer2>() {
            @Override
            public void invoke(DataBuffer2 packet) {
                ConnectionState3 current = getState();
                // Packets that arrive after Closed or Failed are ignored.
                if (current != ConnectionState3.Closed && current != ConnectionState3.Failed) {
                    receive(packet.toArray());
                }
            }
        });
        setState(ConnectionState3.Connecting);
        // Only the DTLS client sends INIT; the server side waits for one, and its timer still
        // enforces timeoutMillis.
        if (dtls.getLocalParameters().getCurrentRole() == ConnectionRole.Client) {
            byte[] init = new SctpUnknownChunk(ByteCodes.getInit(), 0, initValue(null)).toBytes();
            synchronized (lock) {
                pendingHandshake = init;
                handshakeSent = System.currentTimeMillis();
            }
            // INIT goes out with tag 0 because the peer's tag is not known yet.
            sendPacket(0, init);
        }
        timerThread = new Thread(this::timerLoop, "sctp-" + id);
        timerThread.setDaemon(true);
        timerThread.start();
    }

    /**
     * Writes the fixed INIT and INIT ACK fields: own tag, a 1 MiB receive window, outbound and
     * inbound stream counts, and the initial TSN. Given a cookie, it appends the cookie parameter,
     * padded to 4 bytes.
     */
    private byte[] initValue(byte[] stateCookie) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeBytes(BitSerializer.writeUInt32(localTag, false));
        builder.writeBytes(BitSerializer.writeUInt32(1024 * 1024, false));
        builder.writeBytes(BitSerializer.writeUInt16(outboundStreams, false));
        builder.writeBytes(BitSerializer.writeUInt16(inboundStreams, false));
        builder.writeBytes(BitSerializer.writeUInt32(nextTsn, false));
        if (stateCookie != null) {
            builder.writeBytes(BitSerializer.writeUInt16(COOKIE_PARAMETER, false));
            builder.writeBytes(BitSerializer.writeUInt16(4 + stateCookie.length, false));
            builder.writeBytes(stateCookie);
            SctpPacket2.padPacket(builder);
        }
        return builder.toArray();
    }

    private void sendPacket(long tag, byte[]... chunks) {
        ByteBuilder builder = new ByteBuilder();
        builder.writeBytes(BitSerializer.writeUInt16(PORT, false));
        builder.writeBytes(BitSerializer.writeUInt16(PORT, false));
        builder.writeBytes(BitSerializer.writeUInt32(tag, false));
        // The checksum field starts as four zero bytes; the CRC32C is computed over the whole
        // packet and then stored at byte 8, and receive checks it the same way.
        builder.writeBytes(new byte[4]);
        for (byte[] chunk : chunks) {
            builder.writeBytes(chunk);
        }
        byte[] packet = builder.toArray();
        CRC32C crc = new CRC32C();
        crc.update(packet, 0, packet.length);
        BitSerializer.writeUInt32At(crc.getValue(), true, packet, 8);
        try {
            dtlsTransport.send(packet, 0, packet.length);
        } catch (IOException ex) {
            // A failed send is only logged; DATA stays in unacknowledged, so the timer resends it.
            Log.getLoggerFor(SctpTransport.class).warnException("Could not send on SCTP transport " + id + ".", ex);
        }
    }

    /**
     * Sends one message on a stream with its payload protocol id.
     */
    public void send(int streamId, long payloadProtocolId, byte[] data, boolean ordered) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        synchronized (lock) {
            // Throws unless Connected, so no message can be queued during the handshake.
            if (state != ConnectionState3.Connected) {
                throw new IllegalStateException("SCTP transport " + id + " is not connected.");
            }
            // All fragments of one message share this stream sequence; the counter advances once
            // per message.
            int sequence = streamSequences[streamId];
            streamSequences[streamId] = SctpDataChunk.nextStreamSequence(sequence);
            int offset = 0;
            // The do-while emits one chunk even for an empty message: length 0 gives a single
            // chunk flagged as both beginning and ending.
            do {
                int length = Math.min(MAX_FRAGMENT, data.length - offset);
                byte[] payload = new byte[length];
                System.arraycopy(data, offset, payload, 0, length);
                // The first argument is the unordered flag, hence !ordered; beginning means offset
                // 0, and ending means the fragment reaches data.length.
                SctpDataChunk chunk = new SctpDataChunk(!ordered, offset == 0, offset + length == data.length, nextTsn,
                    streamId, sequence, payloadProtocolId, payload, false);
                chunk.setAbandoned(false);
                unacknowledged.put(nextTsn, chunk);
                sentAt.put(nextTsn, System.currentTimeMillis());
                nextTsn = SctpDataChunk.nextTsn(nextTsn);
                chunks.add(SctpDataChunk.serialize(chunk));
                offset += length;
            } while (offset < data.length);
        }
        // Chunks are built under the lock but sent after it, one packet per chunk.
        for (byte[] chunk : chunks) {
            sendPacket(peerTag, chunk);
        }
    }

    /**
     * Last send time per unacknowledged TSN; the timer reads it, and processSack prunes it
     * together with unacknowledged.
     */
    private final TreeMap<Long, Long> sentAt = new TreeMap<>();

    private void receive(byte[] packet) {
        // Anything shorter than the 12-byte common header plus one 4-byte chunk header holds no
        // chunk.
        if (packet.length < 16) {
            return;
        }
        long checksum = BitSerializer.readUInt32(packet, 8, true);
        // The checksum is recomputed over a copy with bytes 8 to 11 zeroed, matching how
        // sendPacket computed it; a mismatch drops the packet.
        byte[] copy = packet.clone();
        System.arraycopy(new byte[4], 0, copy, 8, 4);
        CRC32C crc = new CRC32C();
        crc.update(copy, 0, copy.length);
        if (crc.getValue() != checksum) {
            return;
        }
        long tag = BitSerializer.readUInt32(packet, 4, false);
        int offset = 12;
        boolean sack = false;
        // Chunks are walked from byte 12; a length below 4, or one running past the end, drops the
        // rest of the packet.
        while (offset + 4 <= packet.length) {
            int type = packet[offset] & 0xFF;
            int length = BitSerializer.readUInt16(packet, offset + 2, false);
            if (length < 4 || offset + length > packet.length) {
                return;
            }
            byte[] chunk = new byte[length];
            System.arraycopy(packet, offset, chunk, 0, length);
            byte[] value = new byte[length - 4];
            System.arraycopy(chunk, 4, value, 0, value.length);
            // INIT is taken with any tag because its sender cannot know ours yet; every other
            // chunk type needs the header tag to equal localTag.
            if (type == ByteCodes.getInit()) {
                processInit(value);
            } else if (tag != localTag) {
                return;
            } else if (type == ByteCodes.getInitAck()) {
                processInitAck(value);
            } else if (type == ByteCodes.getCookieEcho()) {
                processCookieEcho(value);
            } else if (type == ByteCodes.getCookieAck()) {
                synchronized (lock) {
                    pendingHandshake = null;
                }
                setState(ConnectionState3.Connected);
            } else if (type == ByteCodes.getData()) {
                SctpDataChunk data = SctpDataChunk.parse(chunk, new IntWriter(0));
                if (data != null) {
                    processData(data);
                    // Only one SACK goes out per packet, after all its chunks, however many DATA
                    // chunks it held.
                    sack = true;
                }
            } else if (type == ByteCodes.getSack()) {
                processSack(value);
            } else if (type == ByteCodes.getAbort()) {
                fail("The remote peer aborted the SCTP association.");
                return;
            }
            // The padding after each chunk is skipped along with the chunk.
            offset += length + SctpPacket2.paddingFor(length);
        }
        if (sack) {
            sendSack();
        }
    }

    /**
     * Reads the peer's tag from bytes 0 to 3 and its initial TSN from bytes 12 to 15, makes a
     * fresh random cookie and answers with an INIT ACK; a repeated INIT replaces the cookie.
     */
    private void processInit(byte[] value) {
        if (value.length < 16) {
            return;
        }
        synchronized (lock) {
            peerTag = BitSerializer.readUInt32(value, 0, false);
            // Starting one below the initial TSN lets a first DATA with exactly that TSN pass the
            // compare in processData.
            peerCumulativeTsn = SctpDataChunk.previousTsn(BitSerializer.readUInt32(value, 12, false));
            peerTsnKnown = true;
            cookie = new byte[16];
            random.nextBytes(cookie);
        }
        sendPacket(peerTag, new SctpUnknownChunk(ByteCodes.getInitAck(), 0, initValue(cookie)).toBytes());
    }

    private void processInitAck(byte[] value) {
        if (value.length < 20) {
            return;
        }
        byte[] stateCookie = null;
        // Optional parameters begin after the 16 fixed bytes; each is a type, a length, a value
        // and padding.
        int offset = 16;
        while (offset + 4 <= value.length) {
            int type = BitSerializer.readUInt16(value, offset, false);
            int length = BitSerializer.readUInt16(value, offset + 2, false);
            if (length < 4 || offset + length > value.length) {
                break;
            }
            if (type == COOKIE_PARAMETER) {
                stateCookie = new byte[length - 4];
                System.arraycopy(value, offset + 4, stateCookie, 0, stateCookie.length);
            }
            offset += length + SctpPacket2.paddingFor(length);
        }
        if (stateCookie == null) {
            fail("The SCTP INIT ACK carried no state cookie.");
            return;
        }
        byte[] echo = new SctpUnknownChunk(ByteCodes.getCookieEcho(), 0, stateCookie).toBytes();
        synchronized (lock) {
            peerTag = BitSerializer.readUInt32(value, 0, false);
            peerCumulativeTsn = SctpDataChunk.previousTsn(BitSerializer.readUInt32(value, 12, false));
            peerTsnKnown = true;
            // The COOKIE ECHO replaces INIT as the pending handshake chunk, so from now on the
            // timer resends the echo.
            pendingHandshake = echo;
            handshakeSent = System.currentTimeMillis();
        }
        sendPacket(peerTag, echo);
    }

    private void processCookieEcho(byte[] value) {
        synchronized (lock) {
            // Only a byte-for-byte match with the cookie sent in our INIT ACK completes this
            // side's handshake.
            if (cookie == null || !java.util.Arrays.equals(cookie, value)) {
                return;
            }
        }
        sendPacket(peerTag, new SctpUnknownChunk(ByteCodes.getCookieAck(), 0, null).toBytes());
        setState(ConnectionState3.Connected);
    }

    private void processData(SctpDataChunk chunk) {
        ArrayList<SctpDataChunk> deliverable = new ArrayList<>();
        synchronized (lock) {
            // Drops DATA until the peer's initial TSN is known, and drops any TSN at or below the
            // cumulative one, such as duplicates and resends.
            if (!peerTsnKnown || SctpDataChunk.compareTsn(chunk.getTsn(), peerCumulativeTsn) <= 0) {
                return;
            }
            received.put(chunk.getTsn(), chunk);
            // Example: with cumulative 99 and chunks 101 and 102 held, the arrival of 100 releases
            // 100, 101 and 102 and leaves cumulative at 102.
            long next = SctpDataChunk.nextTsn(peerCumulativeTsn);
            while (received.containsKey(next)) {
                deliverable.add(received.remove(next));
                peerCumulativeTsn = next;
                next = SctpDataChunk.nextTsn(next);
            }
        }
        // Reassembly runs outside the lock, and one fragment list serves all streams.
        for (SctpDataChunk data : deliverable) {
            if (data.isBeginning()) {
                fragments.clear();
            }
            fragments.add(data);
            if (data.isEnding()) {
                ByteBuilder message = new ByteBuilder();
                for (SctpDataChunk fragment : fragments) {
                    message.writeBytes(fragment.getPayload());
                }
                fragments.clear();
                // The stream id and protocol id of the ending fragment label the whole message.
                deliver(data.getStreamId(), data.getPayloadProtocolId(), message.toArray());
            }
        }
    }

    private void deliver(int streamId, long payloadProtocolId, byte[] data) {
        ArrayList<MessageHandler> handlers;
        synchronized (lock) {
            handlers = new ArrayList<>(messageHandlers);
        }
        for (MessageHandler handler : handlers) {
            handler.invoke(streamId, payloadProtocolId, data);
        }
    }

    /**
     * Reports only the cumulative TSN, with a 1 MiB window and zero gap blocks and duplicates, so
     * chunks held out of order are not reported.
     */
    private void sendSack() {
        long cumulative;
        synchronized (lock) {
            cumulative = peerCumulativeTsn;
        }
        ByteBuilder value = new ByteBuilder();
        value.writeBytes(BitSerializer.writeUInt32(cumulative, false));
        value.writeBytes(BitSerializer.writeUInt32(1024 * 1024, false));
        value.writeBytes(BitSerializer.writeUInt16(0, false));
        value.writeBytes(BitSerializer.writeUInt16(0, false));
        sendPacket(peerTag, new SctpUnknownChunk(ByteCodes.getSack(), 0, value.toArray()).toBytes());
    }

    private void processSack(byte[] value) {
        if (value.length < 4) {
            return;
        }
        // Every unacknowledged chunk at or below this TSN is removed, oldest first, until the next
        // one is newer.
        long cumulative = BitSerializer.readUInt32(value, 0, false);
        synchronized (lock) {
            while (!unacknowledged.isEmpty()) {
                long first = firstUnacknowledged();
                if (SctpDataChunk.compareTsn(first, cumulative) > 0) {
                    break;
                }
                unacknowledged.remove(first);
                sentAt.remove(first);
            }
        }
    }

    /**
     * The oldest TSN still waiting for its acknowledgement (TSNs wrap, so the map's order alone
     * is not enough).
     */
    private long firstUnacknowledged() {
        // Starts from the map's smallest key and scans every key with the wrap-aware compare;
        // after a wrap, 0xFFFFFFFF precedes 0x00000002 even though its key is larger.
        long first = unacknowledged.firstKey();
        for (long tsn : unacknowledged.keySet()) {
            if (SctpDataChunk.compareTsn(tsn, first) < 0) {
                first = tsn;
            }
        }
        return first;
    }

    /**
     * Wakes every 100 ms; it exits on interrupt, or when it finds the state Closed or Failed.
     */
    private void timerLoop() {
        while (true) {
            try {
                Thread.sleep(RETRANSMIT_MILLIS / 3);
            } catch (InterruptedException ex) {
                return;
            }
            ConnectionState3 current = getState();
            if (current == ConnectionState3.Closed || current == ConnectionState3.Failed) {
                return;
            }
            long now = System.currentTimeMillis();
            byte[] handshake = null;
            ArrayList<byte[]> resend = new ArrayList<>();
            boolean expired = false;
            synchronized (lock) {
                if (current == ConnectionState3.Connecting) {
                    // The deadline counts from start, not from the last resend.
                    expired = now - handshakeStarted > timeoutMillis;
                    if (pendingHandshake != null && now - handshakeSent > RETRANSMIT_MILLIS) {
                        handshake = pendingHandshake;
                        handshakeSent = now;
                    }
                }
                // Any chunk not sent for more than 300 ms is resent and its time reset; the
                // interval never grows.
                for (Long tsn : unacknowledged.keySet()) {
                    if (now - sentAt.get(tsn) > RETRANSMIT_MILLIS) {
                        resend.add(SctpDataChunk.serialize(unacknowledged.get(tsn)));
                        sentAt.put(tsn, now);
                    }
                }
            }
            if (expired) {
                fail("The SCTP association was not established in time.");
                return;
            }
            if (handshake != null) {
                // A chunk's first byte is its type, so a pending INIT is resent with tag 0 and a
                // COOKIE ECHO with the peer's tag.
                sendPacket(handshake[0] == ByteCodes.getInit() ? 0 : peerTag, handshake);
            }
            for (byte[] chunk : resend) {
                sendPacket(peerTag, chunk);
            }
        }
    }

    /**
     * Aborts the association. Answers false if it was closed already.
     */
    public boolean stop() {
        // ABORT is sent only when Connected; from New or Connecting the state simply becomes
        // Closed, and the timer thread exits on its next check.
        ConnectionState3 current = getState();
        if (current == ConnectionState3.Closed || current == ConnectionState3.Failed) {
            return false;
        }
        if (current == ConnectionState3.Connected) {
            sendPacket(peerTag, new SctpUnknownChunk(ByteCodes.getAbort(), 0, null).toBytes());
        }
        // Returns the result of setState, which is false if another thread reached a final state
        // first.
        return setState(ConnectionState3.Closed);
    }
}
