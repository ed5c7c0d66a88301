/*
 * Receives the RTP packets of one SSRC, decrypts them and turns each into a typed frame that is
 * routed through optional NACK, RED/FEC, adaptive and plain jitter stages before it reaches the
 * frame callback. processInboundPacket is the entry point: it applies the decryption callback and
 * the SRTP transform, looks up the format by payload type, builds the frame in createFrame and
 * records the clock rate. processDecodedFrame then updates the receive statistics and chooses the
 * next stage. Under a shared lock, updateStatistics gathers the counts and jitter that
 * buildReceiverReport reads, and recordTimeRange supplies the sender-report timing. Gaps that the
 * buffers detect go out through the NACK callback as generic NACK packets, and sendNack tracks how
 * often they are sent.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame, buffer, collection and format types refer to each other, so one receiver instance
 * handles a single consistent family of media classes.
 */
public class RtpReceiver<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>
    , TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>
    , TFormatCollection extends ObservableCollection<TFormat, TFormatCollection>>
{
    private static ILogger log = Log.getLoggerFor(RtpReceiver.class);

    // Private members.
    private long ssrc;
    /**
     * Sends feedback packets. An Integer result equal to MediaTransport.getSuccess() is the only
     * case in which a sent NACK is counted.
     */
    private UnaryFunction<DataBuffer[], Integer> nackCallback;
    /**
     * Time of the last request accepted by canSendStreamNack; -1 means none has been accepted yet.
     */
    private long lastStreamTimestamp = -1;
    /**
     * State for canSendTimestampNack; -1 means none has been accepted. lastNackIndex is shared
     * with canSendSequenceNack, so an acceptance in either gate moves the index baseline for both.
     */
    private long lastNackTimestamp = -1;
    private long lastNackSequence = -1;
    private int lastNackIndex = -1;
    /**
     * Runs before SRTP decryption; a null result makes processInboundPacket drop the packet.
     */
    private UnaryFunction<DataBuffer2, DataBuffer2> decryptionCallback;
    private MediaKind mediaType;
    /**
     * updateStatistics adds octet lengths to this counter, and getPacketCount returns that sum.
     */
    private AtomicCounter2 packetCounter = new AtomicCounter2();
    /**
     * Counts packets passed to updateStatistics; buildReceiverReport uses it as the received
     * count.
     */
    private AtomicCounter2 arrivalCounter = new AtomicCounter2();
    private AtomicCounter2 sizeCounter = new AtomicCounter2();
    private AtomicCounter2 sequenceCounter = new AtomicCounter2();
    private AtomicCounter2 nackSentCounter = new AtomicCounter2();
    private AtomicCounter2 streamNackCounter = new AtomicCounter2();
    private AtomicCounter2 timestampNackCounter = new AtomicCounter2();
    private AtomicCounter2 sequenceNackCounter = new AtomicCounter2();
    private AtomicCounter2 lateCounter = new AtomicCounter2();
    private AtomicCounter2 duplicateCounter = new AtomicCounter2();
    private AtomicCounter2 recoveredCounter = new AtomicCounter2();
    /**
     * Incremented once per sent NACK and reset to 0 when a rate window closes; starts at -1.
     */
    private int nacksInWindow = -1;
    /**
     * Ten seconds expressed in ticks; sendNack compares elapsed Stopwatch time against it to close
     * a rate window.
     */
    private int nackWindow = TimeUnits.getTicksPerSecond() * 10;
    private long windowStart = -1;
    /**
     * Per-second NACK rates above this value are logged as poor conditions; rates above
     * criticalNackThreshold are logged as critical instead.
     */
    private int poorNackThreshold = 10;
    private int criticalNackThreshold = 150;
    /**
     * Start holds the sender-report value and end holds the local receive time. It stays null
     * until recordTimeRange runs, and in that case the report leaves both LSR fields at zero.
     */
    private TimeRange nackTimeRange = null;
    /**
     * Next expected extended and 16-bit sequence in the NACK path; both stay -1 until
     * processNackFrame sees its first frame.
     */
    private long extendedSequence = -1;
    private int sequence = -1;
    private Object lock = new Object();
    /**
     * Lowest and highest extended sequences seen; -1 until the first packet, and
     * buildReceiverReport returns null while highestSequence is -1.
     */
    private long referenceSequence = -1;
    private long highestSequence = -1;
    /**
     * Totals as of the previous receiver report, used to compute the per-interval loss.
     */
    private long lastReceivedCount = 0;
    private long lastExpectedCount = 0;
    private long lastDelay = 0;
    /**
     * Interarrival jitter in RTP clock units, smoothed with a gain of 1/16.
     */
    private double smoothedJitter = 0;
    private int lastPayloadType = -1;
    /**
     * Clock rate of the most recently accepted format; -1 until the first packet is decoded.
     */
    private int clockRate = -1;
    /**
     * RTP timestamp and local reference time of the first sender report; both are set once and
     * enable reference timestamps on frames.
     */
    private long baseTime = -1;
    private long baseTimestamp = -1;
    /**
     * Holds the smallest RTP timestamp seen, not an SSRC; it anchors the jitter computation.
     */
    private long referenceSsrc = -1;
    private long referenceTimestamp = -1;
    private TimestampBase timestampBase = new TimestampBase(0);
    private String localId;
    private String remoteId;
    private Callback2<TFrame> frameCallback;
    private Callbacks callbacks;
    private SrtpTransform srtpTransform = null;
    private BitrateEstimator bitrateEstimator = null;
    private DelayVariationTracker delayTracker = null;
    /**
     * Number of payloads the FEC receiver added while handling RED packets; it is subtracted from
     * the packet index of frames that come back from FEC.
     */
    private long fecOffset = 0;
    /**
     * RTP timestamp of the last distinct video frame delivered; -1 before the first one.
     */
    private long lastFrameTime = -1;
    /**
     * Average of the intervals between video frames in milliseconds; it feeds the base delay of
     * the adaptive buffer when NACK is off.
     */
    private SlidingWindowAverage jitterWindow = new SlidingWindowAverage(100);
    private SizeLimits nackSettings;
    private NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> nackBuffer;
    private JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> jitterBuffer;
    private boolean rtcpEnabled;
    private ChannelOptions jitterBufferSettings;
    private JitterBuffer2<TFrame, TBuffer, TBufferCollection, TFormat> fecBuffer;
    private FecReceiver fecReceiver;
    private int redPayloadType;
    private int fecPayloadType;
    private FormatFactory<TFormat> formats;
    private RtpSettings settings;
    private RtcpState rtcpState;
    /**
     * 32-bit wrap count and highest value seen, both used by extendSequenceNumber.
     */
    private long rolloverCount = 0;
    private long lastSequenceSeen = -1;
    /**
     * When set through setNackPending, the next NACK-path frame forces the expected position to
     * catch up to that frame.
     */
    private boolean nackPending;
    private String logTag;

    /**
     * Must be assigned before packets arrive; while it is null, createFrame returns null and every
     * packet is dropped.
     */
    public TriFunction<RtpHeader, DataBuffer2, TFormat, TFrame> frameFactory;

    public RtpReceiver(MediaKind mediaType, long ssrc, String localId, String remoteId,
        SizeLimits nackSettings, RtpSettings settings, ChannelOptions jitterBufferSettings,
        boolean computeRTCPCallbacks, Callbacks callbacks, FormatFactory<TFormat> formats,
        RtcpState rtcpState, AlgorithmInfo primaryAlgorithm, AlgorithmInfo secondaryAlgorithm,
        UnaryFunction<Integer, TFrame[]> frameCreate)
    {
        this.setMediaTypeValue(mediaType);
        this.setNackSettings(nackSettings);
        this.setSettings(settings);
        this.setJitterBufferSettings(jitterBufferSettings);
        this.setRtcpEnabled(computeRTCPCallbacks);
        this.setSsrcValue(ssrc);
        this.setLocalIdValue(localId);
        this.setRemoteIdValue(remoteId);
        this.setCallbacks(callbacks);
        this.setFormats(formats);
        this.setRtcpState(rtcpState);
        this.setPrimaryAlgorithm(primaryAlgorithm);
        this.setSecondaryAlgorithm(secondaryAlgorithm);
        this.setUuid(CommonUtils.generateUuid());

        // The NACK buffer exists only when both flags hold, and its capacity is the height of the
        // NACK size limits.
        if (this.isFecEnabled() && this.isNackEnabled())
        {
            this.setNackBuffer(new NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat>(this.getMediaType().toString(), this.getNackSettingsValue().getHeight(), frameCreate));
        }

        // Used to prefix log entries: the lowercased media kind, a dash, then the SSRC as text.
        logTag = Strings.format("{0}-{1}", Strings.toLower(this.getMediaType().toString()), LongStrings.toText(ssrc));

        this.bitrateEstimator = new BitrateEstimator(logTag);

        // Initialize the SRTP transform.
        SrtpTransform transform = new SrtpTransform(primaryAlgorithm.getName(), primaryAlgorithm.getPrimary(),
            primaryAlgorithm.getSecondary(), secondaryAlgorithm.getPrimary(), secondaryAlgorithm.getSecondary());
        // close() releases this transform and clears the field; after that, processInboundPacket
        // and onFecPacketReceived drop all input.
        this.srtpTransform = transform;
    }

    private void setUuid(String value)
    {
    }

    public long getSsrc()
    {
        return ssrc;
    }

    private void setSsrcValue(long value)
    {
        ssrc = value;
    }

    private void setPrimaryAlgorithm(AlgorithmInfo value)
    {
    }

    private void setSecondaryAlgorithm(AlgorithmInfo value)
    {
    }

    /**
     * Advances the expected position past a frame released by the NACK buffer, wrapping the 16-bit
     * value (65535 becomes 0), then passes a clone onward to processFrame.
     */
    private void restoreFrame(TFrame frame)
    {
        extendedSequence = frame.getPrimaryBuffer().getExtendedSequenceNumber() + 1;
        sequence = (frame.getPrimaryBuffer().getFirstChannel().getSequenceNumber() + 1) % 65536;
        this.processFrame(frame.clone());
    }

    /**
     * Wraps one NackItem in a generic NACK frame addressed to this SSRC. The send is counted only
     * if the callback reports success.
     */
    private void sendNackPacket(NackItem nackData)
    {
        FeedbackPacket generic = new GenericNackFrame(nackData);
        generic.setMediaSourceId(this.getSsrc());
        UnaryFunction<DataBuffer[], Integer> nackFunc = this.getNackCallback();
        if (nackFunc != null && nackFunc.invoke(new DataBuffer[] { generic }).intValue() == MediaTransport.getSuccess())
        {
            this.sendNack();
        }
    }

    /**
     * While settings are null or disabled, RED/FEC decoding is skipped and the frame goes to the
     * jitter or final stage. Otherwise the FEC receiver is created on the first frame, together
     * with the RED and FEC payload types, taken as the indexes of those formats in the collection.
     */
    private void processFrame(TFrame frame)
    {
        if (!this.isSettingsEnabled())
        {
            if (this.isFecEnabled())
            {
                this.processJitterFrame(frame);
            }
            else
            {
                this.processFinalFrame(frame);
            }
        }
        else
        {
            if (fecReceiver == null)
            {
                fecReceiver = new FecReceiver(new IdentifiedBiCallback<ReadBuffer, Boolean>()
                {
                    @Override
                    public void invoke(ReadBuffer buffer, Boolean recovered)
                    {
                        onFecPacketReceived(buffer, recovered);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.fecReceiverCallback";
                    }
                });

                redPayloadType = this.getFormatCollection().indexOf(this.getFormatCollection().getRedFormat());
                fecPayloadType = this.getFormatCollection().indexOf(this.getFormatCollection().getFecFormat());
            }

            // For a RED packet, the header is written back in front of the payload because the FEC
            // receiver works on whole packets. For example, a 12-byte header and a 100-byte
            // payload give a 112-byte buffer with the payload at offset 12. Decoded packets come
            // back through onFecPacketReceived.
            if (frame.getPrimaryBuffer().getFirstChannel().getPayloadType() == redPayloadType)
            {
                RtpHeader header = frame.getPrimaryBuffer().getFirstChannel();
                int headerLength = header.getSize();
                DataBuffer2 data = frame.getPrimaryBuffer().getFirstBuffer();

                DataBuffer2 temp = DataBuffer2.allocate(data.getLength() + headerLength);
                header.write(temp, 0);
                temp.copyFrom(data, headerLength);

                if (!fecReceiver.processRed(headerLength, header.getSequenceNumber(), temp.getBuffer(), temp.getLength(), fecPayloadType))
                {
                    log.warn("Could not process RED packet.");
                }
                else
                {
                    // Counts each payload the receiver added, so onFecPacketReceived can shift the
                    // packet indexes it hands back.
                    if (fecReceiver.wasPayloadAdded())
                    {
                        fecOffset += 1;
                    }

                    if (!fecReceiver.processFec())
                    {
                        log.warn("Could not process FEC packet.");
                    }
                }
            }
            else if (this.isFecEnabled())
            {
                this.processJitterFrame(frame);
            }
            else
            {
                this.processFinalFrame(frame);
            }
        }
    }

    /**
     * Delivers the frame, then for video records the gap between distinct timestamps. Packets that
     * share a timestamp add no sample. For example, timestamps 90000 and 93000 at a 90000 Hz clock
     * give a 3000-unit gap, which is about 33 ms.
     */
    private void processFinalFrame(TFrame frame)
    {
        // Invoke the frame callback.
        Callback2<TFrame> frameCallback = this.getFrameCallback();
        if (frameCallback != null)
        {
            frameCallback.invoke(frame);
        }

        if (Asn1Utils.areEqual(this.getMediaType(), MediaKind.Video))
        {
            if (frame.getTimestamp() != lastFrameTime)
            {
                if (lastFrameTime != -1)
                {
                    jitterWindow.addSample(TimestampMath.toMilliseconds((int)(frame.getTimestamp() - lastFrameTime), clockRate));
                }
                lastFrameTime = frame.getTimestamp();
            }
        }
    }

    /**
     * With a base set by recordTimeRange, the reference timestamp is baseTimestamp plus the RTP
     * distance from baseTime converted to ticks. At 90000 Hz, a distance of 180000 adds two
     * seconds' worth of ticks.
     */
    private void processDecodedFrame(TFrame frame, int length)
    {
        // If the reference time is set, calculate the reference timestamp of the frame.
        if (baseTimestamp != -1)
        {
            long millisecondsSinceBase = ((frame.getTimestamp() - baseTime) * TimeUnits.getTicksPerSecond()) / clockRate;
            frame.setReferenceTimestamp(baseTimestamp + millisecondsSinceBase);
        }

        RtpHeader header = frame.getPrimaryBuffer().getFirstChannel();
        // The size passed on is the header size plus the payload length.
        this.updateStatistics(header, frame.getPrimaryBuffer().getExtendedSequenceNumber(), clockRate, header.getSize() + frame.getPrimaryBuffer().getFirstBuffer().getLength(), frame.getArrivalTimestamp());

        // When the flag returned by isFecEnabled holds, the frame goes to the NACK path; otherwise
        // it goes to the adaptive FEC buffer path.
        if (this.isFecEnabled())
        {
            this.processNackFrame(frame, length);
        }
        else
        {
            this.processFecFrame(frame, length);
        }
    }

    /**
     * The delay tracker and adaptive buffer are created lazily with the clock rate of the first
     * frame; frames the buffer releases re-enter processFrame.
     */
    private void processFecFrame(TFrame frame, int octetClockRate)
    {
        if (delayTracker == null)
        {
            delayTracker = new DelayVariationTracker(clockRate);
        }

        if (fecBuffer == null)
        {
            fecBuffer = new JitterBuffer2<TFrame, TBuffer, TBufferCollection, TFormat>(clockRate, new IdentifiedCallback<TFrame>()
            {
                @Override
                public void invoke(TFrame frame)
                {
                    processFrame(frame);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processFec";
                }
            });
            // Base delays depend on media kind: 20 for audio, and for video 200 without NACK or
            // 1000 with it.
            fecBuffer.setAdaptive(this.isNackEnabled());

            if (this.getMediaType() == MediaKind.Audio)
            {
                fecBuffer.setBaseDelay(20);
            }
            else if (this.getMediaType() == MediaKind.Video)
            {
                if (!this.isNackEnabled())
                {
                    fecBuffer.setBaseDelay(200);
                }
                else
                {
                    fecBuffer.setBaseDelay(1000);
                }
            }
        }

        // Audio updates the delay estimate on every frame, weighted by payload length. Video
        // updates it only on marker packets, with a fixed weight of 500.
        if (this.getMediaType() == MediaKind.Audio)
        {
            bitrateEstimator.update(delayTracker.estimateDelay(frame.getTimestamp(), frame.getSystemTimestamp()), frame.getPrimaryBuffer().getFirstBuffer().getLength());
            fecBuffer.setTargetDelay(bitrateEstimator.getEstimate());
        }
        else if (this.getMediaType() == MediaKind.Video)
        {
            if (frame.getPrimaryBuffer().getFirstChannel().isMarker())
            {
                bitrateEstimator.update(delayTracker.estimateDelay(frame.getTimestamp(), frame.getSystemTimestamp()), 500);
                fecBuffer.setTargetDelay(bitrateEstimator.getEstimate());
            }

            // Without NACK, the video base delay follows the measured frame-interval average
            // whenever that average is positive.
            if (!this.isNackEnabled())
            {
                int average = jitterWindow.getAverage();
                if (average > 0)
                {
                    fecBuffer.setBaseDelay(average);
                }
            }
        }

        fecBuffer.setAdaptiveDelay(octetClockRate);

        // push returns the sequences the buffer considers lost. These are grouped into NACK items
        // that are sent together in a single packet.
        long[] missingFrames = fecBuffer.push(frame, frame.getSystemTimestamp());
        if (missingFrames != null && ArrayLengths.longArrayLength(missingFrames) > 0)
        {
            UnaryFunction<DataBuffer[], Integer> nackFunc = this.getNackCallback();
            if (nackFunc != null)
            {
                NackItem currentNack = null;
                long previousSequence = 0;
                List<NackItem> currentNacks = new ArrayList<NackItem>();
                // previousSequence only changes when a new item starts. For example, the lost
                // sequences 100, 101, 105 and 130 give one item with id 100 and offsets 1 and 5,
                // plus a second item with id 130, because 130 minus 100 is more than 16.
                for (long sequence : missingFrames)
                {
                    if (currentNack == null)
                    {
                        currentNack = new NackItem();
                        currentNacks.add(currentNack);
                        currentNack.setPacketId((int)(sequence % 65536L));
                    }
                    else
                    {
                        // Offsets are relative to the entry's first packet.
                        long offset = sequence - previousSequence;
                        if (offset <= 16)
                        {
                            currentNack.setLost((int)offset, true);
                            continue;
                        }
                        currentNack = new NackItem();
                        currentNacks.add(currentNack);
                        currentNack.setPacketId((int)(sequence % 65536L));
                    }
                    previousSequence = sequence;
                }

                FeedbackPacket generic = new GenericNackFrame(currentNacks.toArray(new NackItem[0]));
                generic.setMediaSourceId(this.getSsrc());
                if (nackFunc.invoke(new DataBuffer[] { generic }).intValue() == MediaTransport.getSuccess())
                {
                    this.sendNack();
                }
            }
        }
    }

    /**
     * Sends frames straight to the final stage when the jitter buffer is disabled or has no
     * settings. Otherwise the buffer is created once, with its delay taken from the settings'
     * maximum queue size.
     */
    private void processJitterFrame(TFrame frame)
    {
        if (!this.isJitterBufferEnabled())
        {
            this.processFinalFrame(frame);
        }
        else
        {
            // If the jitter buffer doesn't exist yet, create it.
            if (this.getJitterBuffer() == null)
            {
                this.setJitterBuffer(new JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat>(clockRate, new IdentifiedCallback<TFrame>()
                {
                    @Override
                    public void invoke(TFrame frame)
                    {
                        processFinalFrame(frame);
                    }

                    @Override
                    public String getId()
                    {
                        return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processFinal";
                    }
                }));
                this.getJitterBuffer().setDelay(this.getRtcpCallbackSettings().getMaxQueueSize());
            }

            // Write the frame into the jitter buffer and read any frames that are ready to dispatch.
            if (!this.getJitterBuffer().offer(frame))
            {
                lateCounter.increment();
                if (log.isDebugEnabled()) log.logPair(logTag, "Jitter buffer is discarding late packet for stream.");
            }
        }
    }

    /**
     * The packet size is updated on every call, even when NACK is off, in which case the frame
     * goes straight to processFrame.
     */
    private void processNackFrame(TFrame frame, int octetClockRate)
    {
        if (this.getNackBuffer() != null)
        {
            this.getNackBuffer().setPacketSize(octetClockRate);
        }

        if (!this.isNackEnabled())
        {
            this.processFrame(frame);
            return;
        }

        // The first frame sets the expected position, so no NACKs are raised for packets sent
        // before it.
        if (extendedSequence == -1)
        {
            extendedSequence = frame.getPrimaryBuffer().getExtendedSequenceNumber();
            sequence = frame.getPrimaryBuffer().getFirstChannel().getSequenceNumber();
        }

        // First, update all the frames leading up to the frame's sequence number in order to catch up.
        if (frame.getPrimaryBuffer().getExtendedSequenceNumber() - extendedSequence > this.getNackBuffer().getCapacity() || this.isNackPending())
        {
            this.setNackPending(false);

            long currentExtended = extendedSequence;
            for (int currentSequence = sequence; currentSequence < frame.getPrimaryBuffer().getFirstChannel().getSequenceNumber(); currentSequence++)
            {
                this.getNackBuffer().read(currentExtended, currentSequence, -1L, frame.getSystemTimestamp(),
                    new IdentifiedCallback<TFrame>()
                    {
                        @Override
                        public void invoke(TFrame frame)
                        {
                            processFrame(frame);
                        }

                        @Override
                        public String getId()
                        {
                            return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.processFec";
                        }
                    }, null);
                currentExtended++;
            }

            extendedSequence = frame.getPrimaryBuffer().getExtendedSequenceNumber();
            sequence = frame.getPrimaryBuffer().getFirstChannel().getSequenceNumber();
        }

        // Write the frame into the NACK buffer and read any frames that are ready to dispatch.
        int status = this.getNackBuffer().write(frame);
        if (status < 0)
        {
            if (status == -1)
            {
                duplicateCounter.increment();
                if (log.isVerboseEnabled()) log.logMessage(logTag, "NACK buffer is discarding duplicate packet for stream.");
            }
            else
            {
                lateCounter.increment();
                if (log.isDebugEnabled()) log.logPair(logTag, "NACK buffer is discarding late packet for stream.");
            }
        }

        // Reads repeat until the buffer reports nothing more. Each released frame advances the
        // expected position through restoreFrame, and any gaps found are reported through
        // sendNackPacket. The empty loop body is intentional.
        while (this.getNackBuffer().read(extendedSequence, sequence, frame.getTimestamp(), frame.getSystemTimestamp(),
            new IdentifiedCallback<TFrame>()
            {
                @Override
                public void invoke(TFrame restored)
                {
                    restoreFrame(restored);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.legacyNackBufferReadFrameCallback";
                }
            },
            new IdentifiedCallback<NackItem>()
            {
                @Override
                public void invoke(NackItem entry)
                {
                    sendNackPacket(entry);
                }

                @Override
                public String getId()
                {
                    return "fm.icelink.RtpReceiver<TFrame,TBuffer,TBufferCollection,TFormat,TFormatCollection>.legacyNackBufferReadNackCallback";
                }
            }))
        {
        }
    }

    private void setRtcpState(RtcpState value)
    {
        this.rtcpState = value;
    }

    private void setSettings(RtpSettings value)
    {
        this.settings = value;
    }

    private void setFormats(FormatFactory<TFormat> value)
    {
        this.formats = value;
    }

    private void setJitterBufferSettings(ChannelOptions value)
    {
        this.jitterBufferSettings = value;
    }

    private void setRtcpEnabled(boolean value)
    {
        this.rtcpEnabled = value;
    }

    private void setJitterBuffer(JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> value)
    {
        this.jitterBuffer = value;
    }

    private void setNackBuffer(NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> value)
    {
        this.nackBuffer = value;
    }

    private void setNackSettings(SizeLimits value)
    {
        this.nackSettings = value;
    }

    private void setCallbacks(Callbacks value)
    {
        this.callbacks = value;
    }

    private void setRemoteIdValue(String value)
    {
        this.remoteId = value;
    }

    private void setLocalIdValue(String value)
    {
        this.localId = value;
    }

    /**
     * Parses a packet returned by the FEC receiver and builds a frame whose packet index is
     * reduced by fecOffset. The 16-bit and extended sequence numbers are rewritten from that
     * index: 70000 with an offset of 4 gives 69996 and 16-bit sequence 4460. The frame skips the
     * NACK and FEC stages.
     */
    private void onFecPacketReceived(ReadBuffer data, boolean wasRecovered)
    {
        if (srtpTransform != null)
        {
            DataBuffer2 packet = DataBuffer2.wrap(data.getData(), 0, data.getLength());

            // Parse the packet header.
            RtpHeader header = RtpHeader.parse(packet);

            TFormat format = this.getFormatCollection().getFormatAt(header.getPayloadType());
            if (format != null)
            {
                TFrame frame = this.createFrame(header, packet.slice(header.getSize()), format, srtpTransform);
                if (frame != null)
                {
                    if (wasRecovered)
                    {
                        recoveredCounter.increment();
                    }

                    frame.setDuration(frame.getDuration() - fecOffset);
                    frame.setSequenceNumber((int)(frame.getDuration() % 65536L));
                    frame.getPrimaryBuffer().setExtendedSequenceNumber(frame.getDuration());
                    frame.getPrimaryBuffer().getFirstChannel().setSequenceNumber(frame.getSequenceNumber());
                    if (this.isFecEnabled())
                    {
                        this.processJitterFrame(frame);
                    }
                    else
                    {
                        this.processFinalFrame(frame);
                    }
                }
            }
        }
    }

    private TFrame createFrame(RtpHeader header, DataBuffer2 data, TFormat format, SrtpTransform transform)
    {
        if (frameFactory == null)
        {
            return null;
        }

        // Clones the format so that the packetized flag (the frame is an RTP payload, as the
        // depacketizers and the video stream's key frame check take it) does not alter the shared
        // instance from the collection.
        TFormat inputFormat = (TFormat)format.clone();

        inputFormat.setPacketized(true);

        TFrame frame = frameFactory.apply(header, data, inputFormat);

        // The duration field holds the packet index estimated by SRTP, and the end time holds the
        // 32-bit RTP timestamp extended with its rollover count.
        frame.setTimestamp(header.getTimestamp());
        frame.setEndTime(this.extendSequenceNumber(header.getTimestamp()));
        frame.setSequenceNumber(header.getSequenceNumber());
        frame.setDuration(transform.estimatePacketIndex(header.getSequenceNumber()));
        frame.getPrimaryBuffer().setExtendedSequenceNumber(frame.getDuration());
        frame.setSsrc(header.getSsrc());
        frame.setContributingSources(header.getContributingSources());

        HeaderExtension extension = Asn1Utils.tryCast(header.getExtension(), HeaderExtension.class);
        ElementTypeMap config = this.getRtcpState().getHeaderExtensionConfig();
        // Extensions are read only when a header extension map with entries is configured; if
        // parsing fails, the frame is returned without mid or stream ids.
        if (extension != null && config != null && config.getCount() > 0)
        {
            RtpHeaderExtensionSet set = RtpHeaderExtensionSet.parseFromFields(extension, config);
            if (set == null)
            {
                return frame;
            }

            MidExtension midExt = set.getSdesMid();
            if (midExt != null)
            {
                frame.setMid(midExt.getMid());
            }

            TextParameter rtpId = set.getSdesRtpStreamId();
            if (rtpId != null)
            {
                frame.setRtpStreamId(rtpId.getText());

                // The first RTP stream id seen fills localId once and is reported through the
                // callbacks; the repaired id fills remoteId the same way.
                if (this.getLocalId() == null)
                {
                    this.setLocalIdValue(frame.getRtpStreamId());
                    this.getCallbacks().update(this.getSsrc(), this.getLocalId(), null);
                }
            }

            TextParameter repairedRtpId = set.getSdesRepairedRtpStreamId();
            if (repairedRtpId != null)
            {
                frame.setRepairedRtpStreamId(repairedRtpId.getText());

                if (this.getRemoteId() == null)
                {
                    this.setRemoteIdValue(frame.getRepairedRtpStreamId());
                    this.getCallbacks().update(this.getSsrc(), null, this.getRemoteId());
                }
            }
        }

        return frame;
    }

    private void setMediaTypeValue(MediaKind value)
    {
        this.mediaType = value;
    }

    // Counts a sent NACK and logs the NACK rate once per window.
    private void sendNack()
    {
        nackSentCounter.increment();
        nacksInWindow++;
        long millisecondsElapsed;
        long nowTMicroseconds = Stopwatch.now();
        if (windowStart == -1)
        {
            windowStart = nowTMicroseconds;
        }

        // The elapsed Stopwatch time is compared with nackWindow and divided by the ticks per
        // second, so all three are treated as the same tick unit.
        millisecondsElapsed = nowTMicroseconds - windowStart;
        if (millisecondsElapsed > nackWindow)
        {
            long secondsElapsed = millisecondsElapsed / TimeUnits.getTicksPerMillisecond();
            // Example: 50 NACKs over a 10-second window give a rate of 5, which is logged at the
            // normal level; 200 give 20, which exceeds the poor threshold of 10.
            long noncesPerSecond = (nacksInWindow * TimeUnits.getTicksPerSecond()) / millisecondsElapsed;
            if (noncesPerSecond > criticalNackThreshold)
            {
                log.warn(logTag, Strings.format("Critical network condition detected! Sent {0} generic NACKs per second in the last {1}ms, exceeding critical threshold of {2}.",
                    LongStrings.toText(noncesPerSecond), LongStrings.toText(secondsElapsed), IntegerFormatter.format(criticalNackThreshold)));
            }
            else if (noncesPerSecond > poorNackThreshold)
            {
                log.warn(logTag, Strings.format("Poor network condition detected! Sent {0} generic NACKs per second in the last {1}ms, exceeding warning threshold of {2}.",
                    LongStrings.toText(noncesPerSecond), LongStrings.toText(secondsElapsed), IntegerFormatter.format(poorNackThreshold)));
            }
            else
            {
                log.logPair(logTag, Strings.format("Sent {0} generic NACKs per second in the last {1}ms.", LongStrings.toText(noncesPerSecond), LongStrings.toText(secondsElapsed)));
            }

            nacksInWindow = 0;
            windowStart = nowTMicroseconds;
        }
    }

    /**
     * The first packet seeds every reference value. After that, the lowest timestamp, arrival and
     * sequence and the highest sequence are kept.
     */
    private void updateStatistics(RtpHeader header, long extendedSequence, int clockRate, int octetLength, long arrivalTimestamp)
    {
        synchronized (lock)
        {
            if (referenceTimestamp == -1)
            {
                referenceSsrc = header.getTimestamp();
                referenceTimestamp = arrivalTimestamp;
                referenceSequence = extendedSequence;
                highestSequence = extendedSequence;
            }

            referenceSsrc = MathUtils.minLong(header.getTimestamp(), referenceSsrc);
            referenceTimestamp = MathUtils.minLong(arrivalTimestamp, referenceTimestamp);
            referenceSequence = MathUtils.minLong(extendedSequence, referenceSequence);
            highestSequence = MathUtils.maxLong(extendedSequence, highestSequence);
            packetCounter.add(octetLength);
            arrivalCounter.increment();

            // The arrival time since the earliest arrival is converted to RTP units and compared
            // with the packet timestamp. The absolute change in that transit value moves the
            // jitter 1/16 of the way; for example, from 0 with a change of 160 the jitter becomes
            // 10, and after another 160 it becomes 19.375.
            long receivedInterval = arrivalTimestamp - referenceTimestamp;
            long receivedTimestamp = (receivedInterval * clockRate) / TimeUnits.getTicksPerSecond() + referenceSsrc;
            long delay = receivedTimestamp - header.getTimestamp();
            long deltaDelay = delay - lastDelay;
            lastDelay = delay;
            if (deltaDelay < 0)
            {
                deltaDelay = -deltaDelay;
            }

            smoothedJitter += (deltaDelay - smoothedJitter) / 16;
        }
    }

    /**
     * Extends a 32-bit value with a rollover count.
     */
    private long extendSequenceNumber(long sequence)
    {
        // The first value is recorded and returned unchanged.
        if (lastSequenceSeen == -1)
        {
            lastSequenceSeen = sequence;

            return sequence;
        }
        else
        {
            long rolloverSourceCount = rolloverCount;
            // A value more than 2^31 above a low last value belongs to the previous cycle; it uses
            // rolloverCount minus one and leaves the state unchanged.
            if (lastSequenceSeen < 2147483648L)
            {
                if (sequence - lastSequenceSeen > 2147483648L)
                {
                    rolloverSourceCount = (rolloverCount - 1) % 4294967296L;
                }
                else
                {
                    lastSequenceSeen = MathUtils.maxLong(lastSequenceSeen, sequence);
                }
            }
            else if (lastSequenceSeen - 2147483648L > sequence)
            {
                rolloverSourceCount = rolloverCount = (rolloverCount + 1) % 4294967296L;
                lastSequenceSeen = sequence;
            }
            else
            {
                lastSequenceSeen = MathUtils.maxLong(lastSequenceSeen, sequence);
            }

            return ((rolloverSourceCount) * 4294967296L) + sequence;
        }
    }

    public Callbacks getCallbacks()
    {
        return callbacks;
    }

    public RtcpState getRtcpState()
    {
        return rtcpState;
    }

    public RtpSettings getSettings()
    {
        return settings;
    }

    public Callback2<TFrame> getFrameCallback()
    {
        return frameCallback;
    }

    public String getRemoteId()
    {
        return this.remoteId;
    }

    public String getLocalId()
    {
        return this.localId;
    }

    /**
     * Expected packets are the highest sequence minus the lowest plus one, and cumulative loss is
     * expected minus received. Each call resets the baselines for the interval, so the fraction
     * lost covers only the packets since the previous call.
     */
    public Chunk buildReceiverReport(long timestamp)
    {
        if (highestSequence == -1)
        {
            return null;
        }

        Chunk receiverReport = new Chunk();
        receiverReport.setSsrc(this.getSsrc());

        TimeRange nackTimeRange = this.nackTimeRange;

        long highestSequence;
        long expectedCount;
        long receivedCount;
        long expectedInterval;
        long receivedInterval;
        long sourceJitter;
        synchronized (lock)
        {
            highestSequence = this.highestSequence;
            expectedCount = highestSequence - referenceSequence + 1;
            receivedCount = arrivalCounter.getCount();
            expectedInterval = expectedCount - lastExpectedCount;
            lastExpectedCount = expectedCount;
            receivedInterval = receivedCount - lastReceivedCount;
            lastReceivedCount = receivedCount;
            sourceJitter = (long)(smoothedJitter);
        }

        int lostInterval = (int)(expectedInterval - receivedInterval);
        // Fraction lost is the lost count times 256 divided by the expected count, set only when
        // the lost count is positive: 10 lost of 200 expected gives 12.
        if (expectedInterval != 0 && lostInterval > 0)
        {
            receiverReport.setFractionLost((short)((lostInterval << 8) / expectedInterval));
        }
        receiverReport.setCumulativeLost((int)(expectedCount - receivedCount));
        receiverReport.normalize();
        receiverReport.setHighestSequenceNumber(highestSequence);
        receiverReport.setJitter((sourceJitter));

        if (nackTimeRange == null)
        {
            receiverReport.setLastSenderReport(0L);
            receiverReport.setDelaySinceLastSenderReport(0L);
        }
        else
        {
            // LSR takes the middle 32 bits of the 64-bit start value. DLSR is the non-negative
            // time since the receive moment in units of 1/65536 second, so half a second gives
            // 32768.
            receiverReport.setLastSenderReport(BitSerializer.readUInt32(BitSerializer.writeUInt64(nackTimeRange.getStart(), false), 2, false));
            receiverReport.setDelaySinceLastSenderReport((((MathUtils.maxLong(0L, (timestamp) - nackTimeRange.getEnd()) * 65536)) / TimeUnits.getTicksPerSecond()));
        }

        return receiverReport;
    }

    public long getPacketCount()
    {
        return packetCounter.getCount();
    }

    public UnaryFunction<DataBuffer[], Integer> getNackCallback()
    {
        return nackCallback;
    }

    public UnaryFunction<DataBuffer2, DataBuffer2> getDecryptionCallback()
    {
        return decryptionCallback;
    }

    public MediaKind getMediaType()
    {
        return mediaType;
    }

    /**
     * Stores the sender-report time pair for the next receiver report. Only the first call also
     * sets the base that processDecodedFrame uses for reference timestamps.
     */
    public void recordTimeRange(SctpMessage nack, long nowTMicroseconds)
    {
        TimeRange nackTimeRange = new TimeRange();
        nackTimeRange.setStart(nack.getFieldAt8());
        nackTimeRange.setEnd(nowTMicroseconds);
        this.nackTimeRange = nackTimeRange;

        if (baseTimestamp == -1)
        {
            baseTime = nack.getFieldAt16();
            baseTimestamp = timestampBase.convert(nack.getFieldAt8());
        }
    }

    /**
     * Each failed step returns false, and every step except a null result from the decryption
     * callback logs a warning. lastPayloadType and clockRate change only after a frame has been
     * built, and length is passed through as the size used by the buffers.
     */
    public boolean processInboundPacket(RtpPacket packet, int length)
    {
        UnaryFunction<DataBuffer2, DataBuffer2> decryptionCallback = this.getDecryptionCallback();
        if (decryptionCallback != null)
        {
            packet.setBuffer(decryptionCallback.invoke(packet.getBuffer()));
            if (packet.getBuffer() == null)
            {
                return false;
            }
        }

        SrtpTransform transform = srtpTransform;
        if (transform == null)
        {
            log.warn(logTag, Strings.format("Discarding inbound frame. Missing decryption context.", new Object[0]));
            return false;
        }

        BufferedPayload payload = transform.decryptRtp(packet.getBuffer(), null);
        if (payload == null)
        {
            log.warn(logTag, Strings.format("Discarding inbound frame. Decryption failed.", new Object[0]));
            return false;
        }

        RtpHeader header = payload.getDescriptor();
        if (header == null)
        {
            log.warn(logTag, Strings.format("Discarding inbound frame. Header is empty.", new Object[0]));
            return false;
        }

        DataBuffer2 data = payload.getBuffer();
        if (data == null)
        {
            log.warn(logTag, Strings.format("Discarding inbound frame. Payload is empty.", new Object[0]));
            return false;
        }

        TFormat format = this.getFormatCollection().getFormatAt(header.getPayloadType());
        if (format == null)
        {
            log.warn(logTag, Strings.format("Discarding inbound frame. Unrecognized payload type {0}.", IntegerFormatter.format(header.getPayloadType())));
            return false;
        }

        TFrame frame = this.createFrame(header, data, format, transform);
        if (frame == null)
        {
            return false;
        }

        lastPayloadType = header.getPayloadType();
        clockRate = format.getClockRate();

        // Copy the packet timestamps to the frame.
        frame.setSystemTimestamp(packet.getSystemTimestamp());
        frame.setArrivalTimestamp(packet.getArrivalTimestamp());

        // Process the frame.
        this.processDecodedFrame(frame, length);

        return true;
    }

    public int getLastPayloadType()
    {
        return lastPayloadType;
    }

    /**
     * Once closed, processInboundPacket logs that the decryption context is absent and returns
     * false.
     */
    public void close()
    {
        // Close the SRTP transform.
        SrtpTransform transform = srtpTransform;
        if (transform != null)
        {
            transform.close();
            srtpTransform = null;
        }
    }

    boolean isNackPending()
    {
        return nackPending;
    }

    public void setNackPending(boolean value)
    {
        nackPending = value;
    }

    public FormatFactory<TFormat> getFormatCollection()
    {
        return formats;
    }

    public ChannelOptions getRtcpCallbackSettings()
    {
        return jitterBufferSettings;
    }

    /**
     * Reports the flag passed to the constructor as computeRTCPCallbacks.
     */
    public boolean isFecEnabled()
    {
        return rtcpEnabled;
    }

    public JitterBuffer<TFrame, TBuffer, TBufferCollection, TFormat> getJitterBuffer()
    {
        return jitterBuffer;
    }

    public NackBuffer<TFrame, TBuffer, TBufferCollection, TFormat> getNackBuffer()
    {
        return nackBuffer;
    }

    public SizeLimits getNackSettingsValue()
    {
        return nackSettings;
    }

    /**
     * NACK is on only when limits are set and they are not unbounded.
     */
    public boolean isNackEnabled()
    {
        return this.getNackSettingsValue() != null
            && !this.getNackSettingsValue().isUnbounded();
    }

    public boolean isJitterBufferEnabled()
    {
        return this.getRtcpCallbackSettings() != null
            && this.getRtcpCallbackSettings().isEnabled();
    }

    public void setFrameCallback(Callback2<TFrame> callback)
    {
        frameCallback = callback;
    }

    public boolean isSettingsEnabled()
    {
        RtpSettings settings = getSettings();
        return settings != null && !settings.getDisabled();
    }

    /**
     * Records the size of a payload that was received.
     */
    public void recordSize(int octetLength)
    {
        sizeCounter.add(octetLength);
        sequenceCounter.increment();
    }

    /**
     * Returns whether a request may be sent, based on the index and on the time
     * passed since the last accepted timestamp, and records it if so.
     */
    public boolean canSendTimestampNack(long hundredNanoSeconds, long timestamp, int clockRate)
    {
        int sequenceNumber = 1;
        if (lastNackIndex != -1)
        {
            sequenceNumber = SignedByteMath.wrappedDifference(clockRate, lastNackIndex);
        }

        if (lastNackTimestamp == -1 || sequenceNumber > 0
            || (sequenceNumber == 0
                && timestamp - lastNackTimestamp >= hundredNanoSeconds))
        {
            lastNackTimestamp = timestamp;
            lastNackIndex = clockRate;
            timestampNackCounter.increment();

            return true;
        }

        return false;
    }

    /**
     * Returns whether a request may be sent, based on the index and on the
     * distance from the last accepted sequence, and records it if so.
     */
    public boolean canSendSequenceNack(long minimumInterval, long sequence, int index)
    {
        int sequenceNumber = 1;
        if (lastNackIndex != -1)
        {
            sequenceNumber = SignedByteMath.wrappedDifference(index, lastNackIndex);
        }

        if (lastNackSequence == -1 || sequenceNumber > 0
            || (sequenceNumber == 0
                && sequence - lastNackSequence >= minimumInterval))
        {
            lastNackSequence = sequence;
            lastNackIndex = index;
            sequenceNackCounter.increment();

            return true;
        }

        return false;
    }

    /**
     * Returns whether a request may be sent, based on the time passed since the
     * last accepted one, and records it if so.
     */
    public boolean canSendStreamNack(long minimumInterval, long timestamp)
    {
        if (lastStreamTimestamp == -1 || timestamp - lastStreamTimestamp >= minimumInterval)
        {
            lastStreamTimestamp = timestamp;
            streamNackCounter.increment();

            return true;
        }

        return false;
    }

    public void setDecryptionCallback(UnaryFunction<DataBuffer2, DataBuffer2> value)
    {
        decryptionCallback = value;
    }

    public void setNackCallback(UnaryFunction<DataBuffer[], Integer> value)
    {
        nackCallback = value;
    }
}
