package media.icelink;

import java.util.HashMap;

/**
 * The RTP transport of one stream. It takes the RTP and RTCP packets that its RtpListener hands on,
 * gives each remote SSRC an RtpReceiver (which builds frames with createStream) and raises the
 * frames and RTCP packets that come out. It sends a frame's RTP packets and RTCP packets through
 * the stream's RTP and RTCP transports (the RTP one when there is no RTCP one).
 */
public abstract class Module<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>, TFormatCollection extends ObservableCollection<TFormat, TFormatCollection>> extends MediaTransport<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> {

	private MediaKind mediaKind;
	private SizeLimits nackSettings;
	private RtpSettings settings;
	private ChannelOptions jitterBufferSettings;
	private boolean rtcpEnabled;
	private ReadyHandler rtpTransport;
	private ReadyHandler rtcpTransport;
	private long ssrc;
	private RtcpState rtcpState = new RtcpState();
	private AlgorithmInfo noSrtp = new AlgorithmInfo(-1, null, null);
	private SrtpTransform sender = new SrtpTransform(noSrtp.getName(), null, null, null, null);
	private AlgorithmInfo encryptionKeys = noSrtp;
	private AlgorithmInfo decryptionKeys = noSrtp;
	private HashMap<Long, RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection>> receivers = new HashMap<Long, RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection>>();
	private RtpListener listener;

	/**
	 * @param ssrc The SSRC that the packets sent carry.
	 */
	public Module(Object lock, MediaKind mediaKind, SizeLimits nackSettings, RtpSettings settings,
		ChannelOptions jitterBufferSettings, boolean rtcpEnabled, ReadyHandler rtpTransport,
		ReadyHandler rtcpTransport, long ssrc) {
		super(lock);
		this.mediaKind = mediaKind;
		this.nackSettings = nackSettings;
		this.settings = settings;
		this.jitterBufferSettings = jitterBufferSettings;
		this.rtcpEnabled = rtcpEnabled;
		this.rtpTransport = rtpTransport;
		this.rtcpTransport = rtcpTransport;
		this.ssrc = ssrc;
	}

	/**
	 * Builds the frame of one received RTP packet.
	 */
	public abstract TFrame createStream(RtpHeader header, DataBuffer2 data, TFormat format);

	public abstract TFrame[] createStreamArray(int length);

	/**
	 * Takes the packets of the given listener from now on.
	 */
	public RtpListener getListener() {
		return listener;
	}

	public void setListener(RtpListener value) {
		listener = value;
		value.addRtpListener(new Callback2<ConnectionState4>() {
			@Override
			public void invoke(ConnectionState4 packet) {
				receiveRtp(packet);
			}
		});
		value.addRtcpListener(new Callback2<TimedBatch>() {
			@Override
			public void invoke(TimedBatch packets) {
				if (ServiceState.Started.equals(getState())) {
					raiseBuffers(packets.getItems());
				}
			}
		});
	}

	/**
	 * Sets the SRTP keys: what this side sends is protected with the encryption keys, and what
	 * the receivers of the remote sources take is unprotected with the decryption keys.
	 */
	public void setSrtpKeys(AlgorithmInfo encryption, AlgorithmInfo decryption) {
		encryptionKeys = encryption;
		decryptionKeys = decryption;
		sender = new SrtpTransform(encryption.getName(), encryption.getPrimary(), encryption.getSecondary(),
			decryption.getPrimary(), decryption.getSecondary());
	}

	private void receiveRtp(ConnectionState4 state) {
		if (!ServiceState.Started.equals(getState())) {
			return;
		}
		RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> receiver;
		synchronized (receivers) {
			receiver = receivers.get(state.getHeader().getSsrc());
			if (receiver == null) {
				receiver = createReceiver(state.getHeader().getSsrc());
				receivers.put(state.getHeader().getSsrc(), receiver);
			}
		}
		RtpPacket packet = RtpPacket.parse(state.getBuffer());
		packet.setSystemTimestamp(state.getStartTime());
		packet.setArrivalTimestamp(state.getEndTime());
		receiver.processInboundPacket(packet, state.getBuffer().getLength());
	}

	private RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> createReceiver(long remoteSsrc) {
		RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> receiver =
			new RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection>(mediaKind, remoteSsrc, null, null,
				nackSettings, settings, jitterBufferSettings, rtcpEnabled, null, getFormat(), rtcpState, encryptionKeys, decryptionKeys,
				new UnaryFunction<Integer, TFrame[]>() {
					@Override
					public TFrame[] invoke(Integer length) {
						return createStreamArray(length);
					}
				});
		receiver.frameFactory = new TriFunction<RtpHeader, DataBuffer2, TFormat, TFrame>() {
			@Override
			public TFrame apply(RtpHeader header, DataBuffer2 data, TFormat format) {
				return createStream(header, data, format);
			}
		};
		receiver.setFrameCallback(new Callback2<TFrame>() {
			@Override
			public void invoke(TFrame frame) {
				raiseFrame(frame);
			}
		});
		receiver.setNackCallback(new UnaryFunction<DataBuffer[], Integer>() {
			@Override
			public Integer invoke(DataBuffer[] buffers) {
				return sendBuffers(buffers);
			}
		});
		return receiver;
	}

	private int send(ReadyHandler transport, DataBuffer2 packet) {
		if (transport == null || packet == null || !transport.isReady()) {
			return getErrorNotStarted();
		}
		transport.handle(packet);
		return getSuccess();
	}

	/**
	 * Sends the RTP packets of the frame's packetized buffers.
	 */
	@Override
	public int writeFrame(TFrame frame) {
		int result = getSuccess();
		for (TBuffer buffer : frame.getBufferArray()) {
			RtpHeader[] headers = buffer.getChannels();
			if (!buffer.getFormat().isPacketized() || headers == null) {
				continue;
			}
			for (int i = 0; i < buffer.getBuffers().length && i < headers.length; i++) {
				headers[i].setSsrc(ssrc);
				if (getFormat() != null && getFormat().indexOf(buffer.getFormat()) >= 0) {
					headers[i].setPayloadType(getFormat().indexOf(buffer.getFormat()));
				}
				int sent = send(rtpTransport, sender.encryptRtp(headers[i], buffer.getBuffers()[i]));
				if (sent != getSuccess()) {
					result = sent;
				}
			}
		}
		return result;
	}

	/**
	 * Sends the RTCP packets as one compound packet.
	 */
	@Override
	public int writeBuffers(DataBuffer[] buffers) {
		return send(rtcpTransport != null ? rtcpTransport : rtpTransport, sender.encryptRtcp(buffers));
	}

	@Override
	public boolean startTransport() {
		if (listener != null) {
			listener.start();
		}
		return true;
	}

	@Override
	public boolean stopTransport() {
		synchronized (receivers) {
			for (RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> receiver : receivers.values()) {
				receiver.close();
			}
			receivers.clear();
		}
		if (listener != null) {
			listener.stop();
		}
		return true;
	}
}
