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
	private UnaryFunction<DataBuffer2, DataBuffer2> sendTransform;
	private UnaryFunction<DataBuffer2, DataBuffer2> receiveTransform;
	private Supplier<Long> receiveRateInterval;
	private Supplier<Long> sendRateInterval;
	private Supplier<Long> reportInterval;
	private long bytesSent;
	private long bytesReceived;
	private int sendBitrate = -1;
	private int receiveBitrate = -1;
	private int sequenceNumber;

	/**
	 * The RTP packets sent last, by sequence number, for the remote receivers' NACKs.
	 */
	private final java.util.LinkedHashMap<Integer, DataBuffer2> sentPackets = new java.util.LinkedHashMap<Integer, DataBuffer2>() {
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<Integer, DataBuffer2> eldest) {
			return size() > 1024;
		}
	};

	/**
	 * The bandwidth timers, which the connection schedules while the stream adapts its bandwidth:
	 * the receive rate (video streams that may send layer refresh requests), the send rate and
	 * the receiver reports.
	 */
	private final TimeSource receiveRateTimer = new TimeSource(new Callback2<TimeSource>() {
		@Override
		public void invoke(TimeSource timer) {
			receiveBitrate = takeRate(timer, false);
			applyInterval(timer, receiveRateInterval);
		}
	}, 1000, 1000, TimeSource.getUnsetValue(), TimeSource.getUnsetValue());
	private final TimeSource sendRateTimer = new TimeSource(new Callback2<TimeSource>() {
		@Override
		public void invoke(TimeSource timer) {
			sendBitrate = takeRate(timer, true);
			applyInterval(timer, sendRateInterval);
		}
	}, 1000, 1000, TimeSource.getUnsetValue(), TimeSource.getUnsetValue());
	private final TimeSource reportTimer = new TimeSource(new Callback2<TimeSource>() {
		@Override
		public void invoke(TimeSource timer) {
			sendReceiverReport();
			applyInterval(timer, reportInterval);
		}
	}, 1000, 1000, TimeSource.getUnsetValue(), TimeSource.getUnsetValue());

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
		// The listener's constructor sets itself, and the connection sets it again: take it once.
		if (value == listener) {
			return;
		}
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
					DataBuffer[] items = packets.getPacket() == null ? packets.getItems() : sender.decryptRtcp(packets.getPacket());
					if (items != null) {
						resendNacked(items);
						raiseBuffers(items);
					}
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
		if (!ServiceState.Started.equals(getState()) || !isReceiveDirection()) {
			return;
		}
		if (receiveTransform != null) {
			DataBuffer2 transformed = receiveTransform.invoke(state.getBuffer());
			if (transformed == null) {
				return;
			}
			state.setBuffer(transformed);
		}
		synchronized (receivers) {
			bytesReceived += state.getBuffer().getLength();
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
		if (sendTransform != null) {
			packet = sendTransform.invoke(packet);
			if (packet == null) {
				// The transform dropped the packet.
				return getSuccess();
			}
		}
		synchronized (receivers) {
			bytesSent += packet.getLength();
		}
		transport.handle(packet);
		return getSuccess();
	}

	/**
	 * Sends the RTP packets of the frame's packetized buffers, numbered in turn and stamped with
	 * the frame's media timestamp (a packetizer may leave a packet's header to the transport),
	 * with the media id header extension where it is negotiated.
	 */
	@Override
	public int writeFrame(TFrame frame) {
		int result = getSuccess();
		if (!isSendDirection()) {
			return result;
		}
		// The media id (RFC 8843), by which a bundled transport finds the stream of a new SSRC.
		ExtensionMap extensions = getFormatHandler();
		int mid = extensions == null ? -1 : java.util.Arrays.asList(extensions.getSendUris()).indexOf("urn:ietf:params:rtp-hdrext:sdes:mid");
		String mediaId = mid < 0 ? null : extensions.getStreamId();
		for (TBuffer buffer : frame.getBufferArray()) {
			RtpHeader[] headers = buffer.getChannels();
			if (!buffer.getFormat().isPacketized() || headers == null) {
				continue;
			}
			for (int i = 0; i < buffer.getBuffers().length && i < headers.length; i++) {
				if (headers[i] == null) {
					headers[i] = new RtpHeader();
				}
				headers[i].setSsrc(ssrc);
				headers[i].setTimestamp(frame.getEndTime() & 0xFFFFFFFFL);
				synchronized (sentPackets) {
					sequenceNumber = (sequenceNumber + 1) % 65536;
					headers[i].setSequenceNumber(sequenceNumber);
				}
				if (getFormat() != null && getFormat().indexOf(buffer.getFormat()) >= 0) {
					headers[i].setPayloadType(getFormat().indexOf(buffer.getFormat()));
				}
				if (mediaId != null) {
					MidExtension element = new MidExtension(mediaId);
					element.setElementId((int) extensions.getSendIds()[mid]);
					headers[i].setExtension(new RtpHeaderExtensionSet(HeaderExtensionType.OneByte, new RtpHeaderExtension[] { element }));
				}
				DataBuffer2 packet = sender.encryptRtp(headers[i], buffer.getBuffers()[i]);
				if (packet != null) {
					synchronized (sentPackets) {
						sentPackets.put(headers[i].getSequenceNumber(), packet);
					}
				}
				int sent = send(rtpTransport, packet);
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

	/**
	 * A transform of each RTP and RTCP packet that the transport sends; a null result drops it.
	 */
	public void setSendTransform(UnaryFunction<DataBuffer2, DataBuffer2> value) {
		sendTransform = value;
	}

	/**
	 * A transform of each RTP packet that the transport takes; a null result drops it.
	 */
	public void setReceiveTransform(UnaryFunction<DataBuffer2, DataBuffer2> value) {
		receiveTransform = value;
	}

	/** The interval (ms) of the receive rate timer; null keeps one second. */
	public void setReceiveRateInterval(Supplier<Long> value) {
		receiveRateInterval = value;
		applyInterval(receiveRateTimer, value);
	}

	/** The interval (ms) of the send rate timer; null keeps one second. */
	public void setSendRateInterval(Supplier<Long> value) {
		sendRateInterval = value;
		applyInterval(sendRateTimer, value);
	}

	/** The interval (ms) of the receiver report timer; null keeps one second. */
	public void setReportInterval(Supplier<Long> value) {
		reportInterval = value;
		applyInterval(reportTimer, value);
	}

	public TimeSource getReceiveRateTimer() {
		return receiveRateTimer;
	}

	public TimeSource getSendRateTimer() {
		return sendRateTimer;
	}

	public TimeSource getReportTimer() {
		return reportTimer;
	}

	/** The bitrate (bits per second) sent over the last run of the send rate timer; -1 before. */
	public int getSendBitrate() {
		return sendBitrate;
	}

	/** The bitrate (bits per second) taken over the last run of the receive rate timer; -1 before. */
	public int getReceiveBitrate() {
		return receiveBitrate;
	}

	private static void applyInterval(TimeSource timer, Supplier<Long> interval) {
		Long value = interval == null ? null : interval.invoke();
		if (value != null && value > 0) {
			timer.setInterval(value.intValue());
		}
	}

	private int takeRate(TimeSource timer, boolean sent) {
		long bytes;
		synchronized (receivers) {
			bytes = sent ? bytesSent : bytesReceived;
			if (sent) {
				bytesSent = 0;
			} else {
				bytesReceived = 0;
			}
		}
		return (int) (bytes * 8 * 1000 / Math.max(1, timer.getInterval()));
	}

	/**
	 * Sends one receiver report with a block for each remote source that a packet came from.
	 */
	private void sendReceiverReport() {
		java.util.ArrayList<Chunk> blocks = new java.util.ArrayList<Chunk>();
		for (RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection> receiver : getReceivers()) {
			Chunk block = receiver.buildReceiverReport(Scheduler.now());
			if (block != null) {
				blocks.add(block);
			}
		}
		if (!blocks.isEmpty()) {
			sendBuffers(new DataBuffer[] { new GenericChunk(ssrc, blocks.toArray(new Chunk[0])) });
		}
	}

	/**
	 * The receivers of the remote sources that packets came from.
	 */
	public RtpReceiver<TFrame, TBuffer, TBufferCollection, TFormat, TFormatCollection>[] getReceivers() {
		synchronized (receivers) {
			return receivers.values().toArray(new RtpReceiver[0]);
		}
	}

	/**
	 * The ICE transport that RTP goes out on.
	 */
	public ReadyHandler getRtpHandler() {
		return rtpTransport;
	}

	/**
	 * The ICE transport that RTCP goes out on; the RTP one once RTCP is multiplexed on it.
	 */
	public void setRtcpHandler(ReadyHandler value) {
		rtcpTransport = value;
	}

	/**
	 * Sends again the RTP packets that a generic NACK of the remote side asks for, as far as they
	 * are still kept.
	 */
	private void resendNacked(DataBuffer[] packets) {
		for (DataBuffer packet : packets) {
			if (!(packet instanceof GenericNackFrame) || ((GenericNackFrame) packet).getMediaSourceId() != ssrc) {
				continue;
			}
			NackItem[] nacks = ((GenericNackFrame) packet).getNacks();
			for (NackItem nack : nacks == null ? new NackItem[0] : nacks) {
				for (int offset = 0; offset <= 16; offset++) {
					if (offset > 0 && !nack.isLost(offset)) {
						continue;
					}
					DataBuffer2 sent;
					synchronized (sentPackets) {
						sent = sentPackets.get((nack.getPacketId() + offset) & 0xFFFF);
					}
					if (sent != null) {
						send(rtpTransport, sent);
					}
				}
			}
		}
	}
}
