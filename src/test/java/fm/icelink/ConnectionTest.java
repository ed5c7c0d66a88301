package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.icelink.dtmf.DtmfEvent;
import fm.icelink.dtmf.DtmfReceiver;
import fm.icelink.pcm.PcmFormat;
import fm.icelink.pcmu.PcmuDecoder;
import fm.icelink.pcmu.PcmuDepacketizer;
import fm.icelink.pcmu.PcmuEncoder;
import fm.icelink.pcmu.PcmuPacketizer;
import fm.icelink.vp8.Vp8Decoder;
import fm.icelink.vp8.Vp8Depacketizer;
import fm.icelink.vp8.Vp8Encoder;
import fm.icelink.vp8.Vp8Packetizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.AudioSink;
import media.icelink.AudioSource;
import media.icelink.AudioStream;
import media.icelink.AudioTrack;
import media.icelink.Callback2;
import media.icelink.ChannelMessage;
import media.icelink.ConnectionState;
import media.icelink.ConnectionState3;
import media.icelink.DataBuffer2;
import media.icelink.DataChannel;
import media.icelink.DataStream;
import media.icelink.DelayedStream;
import media.icelink.DescriptionType;
import media.icelink.EventArgs;
import media.icelink.Handler2;
import media.icelink.NackPolicy;
import media.icelink.NegotiableStream;
import media.icelink.PictureSink;
import media.icelink.Promise;
import media.icelink.SessionDescriptionPayload;
import media.icelink.TrackedStream;
import media.icelink.UnaryFunction;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import media.icelink.VideoStream;
import media.icelink.VideoTrack;
import org.junit.After;
import org.junit.Test;

/** Two connections in one process, on loopback: SDP, ICE, DTLS, data channels, SRTP audio with NACKs, VP8 video and DTMF. */
public class ConnectionTest {
    /**
     * 8 kHz mono, the G.711 rate PCMU uses; a 20 ms frame is then 160 samples, the count
     * Source.capture writes and steps its timestamp by.
     */
    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);
    private final List<Connection> connections = new ArrayList<Connection>();

    private static class Source extends AudioSource {
        private long timestamp = 1000;

        Source() {
            super(new PcmFormat(FORMAT));
        }

        /** One 20 ms frame whose samples all have the given level. */
        void capture(int level) {
            DataBuffer2 data = DataBuffer2.allocate(320);
            for (int i = 0; i < 160; i++) {
                // The & 0xFFFF keeps the low 16 bits, so level 5000 is written as 0x1388.
                data.writeShortAt(level & 0xFFFF, i * 2);
            }
            AudioFrame frame = new AudioFrame(20, new DelayedStream(data, new PcmFormat(FORMAT)));
            frame.setEndTime(timestamp);
            // End times run 1000, 1160, 1320 and so on, one frame of samples apart.
            timestamp += 160;
            processFrame(frame);
        }

        @Override
        public String getDescription() {
            return "Test Source";
        }
    }

    /** Keeps the level of the first sample of each decoded frame. */
    private static class Sink extends AudioSink {
        final List<Integer> levels = new ArrayList<Integer>();

        Sink() {
            super(new PcmFormat(FORMAT));
        }

        @Override
        protected void processBuffer(AudioFrame frame, DelayedStream buffer) {
            // Locked on the list itself both here and when sendAudio copies it, as decoding may
            // run on a thread other than the test's.
            synchronized (levels) {
                // One sample stands for the whole frame, since Source writes the same level into
                // all 160.
                levels.add(buffer.getDataBuffer().getSignedShortAt(0));
            }
        }

        @Override
        protected void releaseResources() {
        }

        @Override
        public String getDescription() {
            return "Test Sink";
        }
    }

    /** A camera fed by the test with 16x12 pictures. */
    private static class Camera extends TrackedStream {
        Camera() {
            super(VideoFormat.createI420());
        }

        void capture(byte[] i420) {
            handleSend(new EventArgs(new VideoFrame(16, 12, DataBuffer2.wrap(i420.clone()), VideoFormat.createI420())));
        }

        @Override
        public String getDescription() {
            return "Test Camera";
        }
    }

    private static byte[] picture(int seed) {
        // I420 holds a full-size Y plane and quarter-size U and V planes: 192 + 48 + 48 = 288
        // bytes for 16x12.
        byte[] i420 = new byte[16 * 12 * 3 / 2];
        for (int i = 0; i < i420.length; i++) {
            // Each seed gives its own byte ramp, e.g. seed 1 starts 1, 6, 11, and the cast wraps
            // values past 127 to negatives.
            i420[i] = (byte) (i * 5 + seed);
        }
        return i420;
    }

    private class Peer {
        final Source source = new Source();
        final Sink sink = new Sink();
        final Camera camera = new Camera();
        final PictureSink pictures = new PictureSink();
        final DataChannel channel = new DataChannel("chat");
        final DataStream data = new DataStream(channel);
        final AudioStream audio;
        final Connection connection;

        Peer() {
            this(false);
        }

        /** With video, a VP8 video stream in place of the audio stream. */
        Peer(boolean video) {
            this(!video, video);
        }

        /** With the audio stream, the VP8 video stream or both (bundled on one transport), and the data stream. */
        Peer(boolean withAudio, boolean video) {
            // addInput attaches the next stage: outgoing frames go from source through the PCMU
            // encoder to the packetizer, and incoming ones from the depacketizer through the
            // decoder to sink. The AudioStream sends from the first track and receives on the
            // second.
            PcmuEncoder encoder = new PcmuEncoder(FORMAT);
            source.addInput(encoder);
            encoder.addInput(new PcmuPacketizer(FORMAT));
            PcmuDepacketizer depacketizer = new PcmuDepacketizer(FORMAT);
            PcmuDecoder decoder = new PcmuDecoder(FORMAT);
            depacketizer.addInput(decoder);
            decoder.addInput(sink);
            audio = new AudioStream(new AudioTrack(source), new AudioTrack(depacketizer));
            // The dropped-packet test counts on NACKs being negotiated here to get its lost packet
            // resent.
            audio.setNackPolicy(NackPolicy.Negotiated);
            Vp8Encoder vp8Encoder = new Vp8Encoder();
            camera.addInput(vp8Encoder);
            vp8Encoder.addInput(new Vp8Packetizer());
            Vp8Depacketizer vp8Depacketizer = new Vp8Depacketizer();
            Vp8Decoder vp8Decoder = new Vp8Decoder();
            vp8Depacketizer.addInput(vp8Decoder);
            vp8Decoder.addInput(pictures);
            VideoStream videoStream = new VideoStream(new VideoTrack(camera), new VideoTrack(vp8Depacketizer));
            // Both flags give {audio, video, data}, only video gives {video, data}, anything else
            // {audio, data}; so Peer() and Peer(false) are audio-only and Peer(true) is
            // video-only.
            connection = new Connection(withAudio && video ? new NegotiableStream[] {audio, videoStream, data}
                : video ? new NegotiableStream[] {videoStream, data} : new NegotiableStream[] {audio, data});
            // With trickle ICE off, the candidates go inside the descriptions, so the one
            // offer/answer round in negotiate is all the signalling there is.
            connection.setTrickleIce(false);
            connection.setLocalAddresses(new String[] {"127.0.0.1"});
            connections.add(connection);
        }

        /** The channel that the other peer opened, on which its messages arrive. */
        DataChannel remoteChannel() throws Exception {
            // Polls up to 200 times at 50 ms, about 10 s, for a connected channel that is not this
            // peer's own.
            for (int i = 0; i < 200; i++) {
                for (DataChannel c : data.getChannels()) {
                    if (c != channel && c.getState() == ConnectionState.Connected) {
                        return c;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no remote channel");
        }
    }

    /**
     * Bridges a Promise to a CompletableFuture: success completes it, failure completes it
     * exceptionally so get throws an ExecutionException, and a promise that never settles ends in
     * a TimeoutException after 20 s.
     */
    private static <T> T await(Promise<T> promise) throws Exception {
        final CompletableFuture<T> future = new CompletableFuture<T>();
        promise.then(new Callback2<T>() {
            @Override
            public void invoke(T value) {
                future.complete(value);
            }
        }).fail(new Callback2<Exception>() {
            @Override
            public void invoke(Exception e) {
                future.completeExceptionally(e);
            }
        });
        return future.get(20, TimeUnit.SECONDS);
    }

    /** Offer from a, answer from b; the answer's fingerprint is spoilt on the way when asked. */
    private static void negotiate(Peer a, Peer b, boolean spoilFingerprint) throws Exception {
        SessionDescriptionPayload offer = await(a.connection.createOffer());
        await(a.connection.setLocalDescription(offer));
        await(b.connection.setRemoteDescription(offer));
        SessionDescriptionPayload answer = await(b.connection.createAnswer());
        await(b.connection.setLocalDescription(answer));
        // b has already set the true answer, so only a compares the far certificate with a wrong
        // fingerprint; e.g. a fingerprint starting AB now starts 00, and one starting 00 now
        // starts 11.
        if (spoilFingerprint) {
            // The first byte of each fingerprint becomes another one, whatever it was.
            String text = java.util.regex.Pattern.compile("(?<=fingerprint:sha-256 )..").matcher(answer.getSdpMessage().toString())
                .replaceAll(m -> m.group().equals("00") ? "11" : "00");
            answer = new SessionDescriptionPayload();
            answer.setSdpMessage(fm.icelink.sdp.SessionDescription.parse(text));
            answer.setRole(DescriptionType.Answer);
        }
        await(a.connection.setRemoteDescription(answer));
    }

    /**
     * Waits up to 400 x 50 ms, about 20 s, for each peer in turn; the assertion message is the
     * connection's error, so a miss shows why.
     */
    private static void awaitState(ConnectionState3 state, Peer... peers) throws InterruptedException {
        for (Peer peer : peers) {
            for (int i = 0; i < 400 && peer.connection.getState() != state; i++) {
                Thread.sleep(50);
            }
            assertEquals(String.valueOf(peer.connection.getError()), state, peer.connection.getState());
        }
    }

    private static String receive(DataChannel channel, DataChannel from, String text) throws Exception {
        final CompletableFuture<String> got = new CompletableFuture<String>();
        // The handler goes on before the text is sent, so the message cannot come in unseen; only
        // the first message completes the future.
        channel.setMessageHandler(new Callback2<ChannelMessage>() {
            @Override
            public void invoke(ChannelMessage message) {
                got.complete(message.getTextMessage());
            }
        });
        from.sendDataString(text);
        return got.get(20, TimeUnit.SECONDS);
    }

    /** Sends frames of levels 1000, 2000, ... and waits until the far side has decoded as many. */
    private static List<Integer> sendAudio(Peer from, Peer to, int frames) throws InterruptedException {
        // Frame n carries level n * 1000, paced 20 ms apart like the frames' own length; five
        // frames carry 1000 to 5000.
        for (int n = 1; n <= frames; n++) {
            from.source.capture(n * 1000);
            Thread.sleep(20);
        }
        // Waits up to about 20 s for the far sink to hold as many levels as frames sent, then
        // returns a copy of whatever is there, leaving the count to assertLevels.
        for (int i = 0; i < 400 && to.sink.levels.size() < frames; i++) {
            Thread.sleep(50);
        }
        synchronized (to.sink.levels) {
            return new ArrayList<Integer>(to.sink.levels);
        }
    }

    private static void assertLevels(int frames, List<Integer> levels) {
        assertEquals(levels.toString(), frames, levels.size());
        for (int n = 1; n <= frames; n++) {
            // PCMU is lossy, so each level only has to come within n * 1000 / 16 of what was sent:
            // frame 3, sent as 3000, passes from 2814 to 3186. The size check before it demands
            // exactly the frames sent, in order.
            assertTrue(levels.toString(), Math.abs(levels.get(n - 1) - n * 1000) < n * 1000 / 16);
        }
    }

    @After
    public void close() {
        for (Connection connection : connections) {
            connection.i2();
        }
    }

    @Test
    public void twoConnectionsConnectOverLoopbackAndExchangeMessagesAndSrtpAudio() throws Exception {
        Peer a = new Peer();
        Peer b = new Peer();
        negotiate(a, b, false);
        awaitState(ConnectionState3.Connected, a, b);

        assertEquals("from a", receive(b.remoteChannel(), a.channel, "from a"));
        assertEquals("from b", receive(a.remoteChannel(), b.channel, "from b"));
        assertLevels(5, sendAudio(a, b, 5));
        assertLevels(5, sendAudio(b, a, 5));
    }

    @Test
    public void vp8PicturesGoBetweenConnectionsOnTheOffersDynamicPayloadType() throws Exception {
        Peer a = new Peer(true);
        Peer b = new Peer(true);
        negotiate(a, b, false);
        awaitState(ConnectionState3.Connected, a, b);

        // b's remote description is a's offer and a's is b's answer; the VP8 number chosen in the
        // offer must lie in the dynamic range 96 to 127 and come back unchanged in the answer.
        String offer = b.connection.getRemoteDescription().getSdpMessage().toString();
        Matcher vp8 = Pattern.compile("a=rtpmap:(\\d+) VP8/90000").matcher(offer);
        assertTrue(offer, vp8.find() && Integer.parseInt(vp8.group(1)) >= 96 && Integer.parseInt(vp8.group(1)) <= 127);
        String answer = a.connection.getRemoteDescription().getSdpMessage().toString();
        assertTrue(answer, answer.contains("a=rtpmap:" + vp8.group(1) + " VP8/90000"));

        assertPicturesArrive(a, b);
    }

    /**
     * Captures a new picture every 50 ms, at most 100, until the far sink holds three; those three
     * must match seeds 0, 1 and 2 byte for byte, so the first pictures may not be lost or
     * reordered.
     */
    private static void assertPicturesArrive(Peer from, Peer to) throws InterruptedException {
        from.camera.start();
        for (int seed = 0; seed < 100 && to.pictures.pictures.size() < 3; seed++) {
            from.camera.capture(picture(seed));
            Thread.sleep(50);
        }
        assertTrue(to.pictures.pictures.size() >= 3);
        for (int seed = 0; seed < 3; seed++) {
            assertArrayEquals(picture(seed), to.pictures.pictures.get(seed));
        }
    }

    @Test
    public void audioAndVideoBundledOnOneTransportReachTheirFarTracksByTheMidHeaderExtension() throws Exception {
        Peer a = new Peer(true, true);
        Peer b = new Peer(true, true);
        negotiate(a, b, false);
        awaitState(ConnectionState3.Connected, a, b);

        String answer = a.connection.getRemoteDescription().getSdpMessage().toString();
        assertTrue(answer, answer.contains(" urn:ietf:params:rtp-hdrext:sdes:mid"));
        assertLevels(5, sendAudio(a, b, 5));
        assertPicturesArrive(a, b);
        assertLevels(5, sendAudio(b, a, 5));
        assertPicturesArrive(b, a);
    }

    @Test
    public void dtmfTonesQueuedOnOneSideReachTheOtherSidesDtmfReceiver() throws Exception {
        Peer a = new Peer();
        Peer b = new Peer();
        final List<String> tones = new ArrayList<String>();
        // The DTMF receiver is looked up among the inputs of b's audio stream; if there is none,
        // tones stays empty and the final check fails.
        for (Object input : b.audio.getInputs()) {
            if (input instanceof DtmfReceiver) {
                ((DtmfReceiver) input).addChangeListener(new Handler2<DtmfEvent>() {
                    @Override
                    public void invoke(DtmfEvent tone) {
                        tones.add(tone.getTone());
                    }
                });
            }
        }
        // the RTP timestamps of the audio and of the telephone-event (dynamic type) packets
        final List<Long> audio = new ArrayList<Long>();
        final List<Long> events = new ArrayList<Long>();
        // Set before negotiating so every packet a sends is seen.
        a.connection.setSendTransform(new UnaryFunction<DataBuffer2, DataBuffer2>() {
            @Override
            public DataBuffer2 invoke(DataBuffer2 packet) {
                int type = packet.readUnsignedByte(1);
                // Byte 1 is the RTCP packet type or the RTP marker bit plus payload type, and 192
                // to 223 are RTCP types, skipped here. For RTP, & 0x7F drops the marker, 96 and up
                // is the dynamic telephone-event type, lower is PCMU audio, and offset 4 holds the
                // timestamp.
                if (type < 192 || type > 223) {
                    ((type & 0x7F) >= 96 ? events : audio).add(packet.readLongAt(4));
                }
                return packet;
            }
        });
        negotiate(a, b, false);
        awaitState(ConnectionState3.Connected, a, b);

        a.audio.insertDtmfTones(new DtmfEvent[] {new DtmfEvent("3", 60), new DtmfEvent("*", 40)});
        sendAudio(a, b, 10);
        for (int i = 0; i < 100 && tones.size() < 4; i++) {
            Thread.sleep(50);
        }
        // Each tone is reported once when it starts and once more as the empty tone when it ends.
        assertEquals(Arrays.asList("3", "", "*", ""), tones);
        // Every event timestamp must also be found among the audio timestamps, so the events ride
        // on the audio stream's RTP clock.
        assertTrue(events.toString(), !events.isEmpty() && audio.containsAll(events));
    }

    @Test
    public void anRtpPacketDroppedOnTheWayIsNackedAndResent() throws Exception {
        Peer a = new Peer();
        Peer b = new Peer();
        final List<Integer> sent = new ArrayList<Integer>();
        // RTCP passes untouched; each RTP packet's sequence number, at offset 2, is logged, and
        // returning null for the third drops it, so a resend later shows up as a new entry.
        a.connection.setSendTransform(new UnaryFunction<DataBuffer2, DataBuffer2>() {
            @Override
            public DataBuffer2 invoke(DataBuffer2 packet) {
                int type = packet.readUnsignedByte(1);
                if (type >= 192 && type <= 223) {
                    return packet;
                }
                synchronized (sent) {
                    sent.add(packet.readShort(2));
                    // The third RTP packet is lost the first time.
                    return sent.size() == 3 ? null : packet;
                }
            }
        });
        negotiate(a, b, false);
        awaitState(ConnectionState3.Connected, a, b);

        assertLevels(8, sendAudio(a, b, 8));
        synchronized (sent) {
            // Eight packets plus one resend make nine entries, and the dropped number, entry 2,
            // must turn up again among entries 3 to 8.
            assertEquals(sent.toString(), 9, sent.size());
            assertTrue(sent.toString(), sent.subList(3, 9).contains(sent.get(2)));
        }
    }

    @Test
    public void aRemoteCertificateThatDoesNotMatchTheFingerprintFailsTheConnection() throws Exception {
        Peer a = new Peer();
        Peer b = new Peer();
        negotiate(a, b, true);
        // Only a is awaited, as only a holds the spoilt answer; its error's cause must name the
        // fingerprint mismatch.
        awaitState(ConnectionState3.Failed, a);
        assertTrue(String.valueOf(a.connection.getError()),
            a.connection.getError().getCause().getMessage().contains("does not match the fingerprint"));
    }
}
