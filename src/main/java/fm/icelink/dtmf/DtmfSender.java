/*
 * Sends queued DTMF events as telephone-event packets. insertTones adds copies to a queue, and the
 * caller drives output by calling sendNextChunk. Each call takes up to chunkSize milliseconds from
 * the head event, turns that chunk into a packet, and hands it to sendPacket. sendPacket writes
 * the packet into a rented 4-byte buffer, notifies local listeners, and sends the frame on with
 * the RTP marker set through applyScaleY. queueLock guards the queue. idle carries over between
 * calls so the first chunk of each event gets the marker.
 */
package fm.icelink.dtmf;

import media.icelink.AudioFrame;
import media.icelink.Asn1Utils;
import media.icelink.ContextProvider;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.Handler2;
import media.icelink.Lists;
import media.icelink.MathUtils;
import media.icelink.MediaSection;
import media.icelink.NamedHandler;
import media.icelink.RtpHeader;
import media.icelink.ScaledTrack;

import java.util.ArrayList;
import java.util.List;

    // NOTE: This class uses two different concepts to represent tones, which alone can lead to confusion:
    //
    // 1.) String tone symbols (e.g. "1") represent the digits used in tone recognition.
    // 2.) Integer tone codes (e.g. 1) represent the events used by the wire protocol.
    //
    // For example, the tone symbol "B" is the tone code 13.
    //

    public class DtmfSender extends ScaledTrack
    {
        private List<Handler2<DtmfEvent>> toneListeners = new ArrayList<Handler2<DtmfEvent>>();
        private List<Handler2<DtmfEvent>> changeListeners = new ArrayList<Handler2<DtmfEvent>>();

        private Handler2<DtmfEvent> toneDispatcher = null;
        private Handler2<DtmfEvent> changeDispatcher = null;
        private DtmfEvent currentTone;
        /**
         * Holds clones owned by the sender; their remaining counts drop as chunks go out.
         */
        private ArrayList<DtmfEvent> pendingTones = new ArrayList<DtmfEvent>();
        private Object queueLock = new Object();
        /**
         * True at start and after each event finishes; volatile because sendNextChunk reads it
         * outside queueLock.
         */
        private volatile boolean idle = true;

        public DtmfSender()
        {
            this(new TelephoneEventCodec().getClockRate());
        }

        public DtmfSender(int sampleRate)
        {
            super(DtmfSender.createCodec(sampleRate), DtmfSender.createCodec(sampleRate));

            this.setCurrentTone(DtmfEvent.createEmpty());
        }

        private static TelephoneEventCodec createCodec(int clockRate)
        {
            TelephoneEventCodec codec = new TelephoneEventCodec(clockRate);

            codec.setIsInternal(true);

            return codec;
        }

        protected void onDestroy()
        {
        }

        public String getDescription()
        {
            return "DTMF Sender";
        }

        private void sendPacket(
                TelephoneEventPacket packet,
                boolean marker,
                long duration,
                long timestamp)
        {
            // Sized by the fixed 4-byte payload length.
            DataBuffer2 rentedPacketBuffer = ContextProvider.getInstance().take(packet.getPayloadLength());

            try
            {
                packet.write(rentedPacketBuffer);

                // Listeners hear the event before the frame goes out.
                this.processEvent(packet);

                if (packet.isEndOfEvent())
                {
                    // Automatically stop the tone.
                    TelephoneEventPacket stopPacket = new TelephoneEventPacket();
                    stopPacket.setEventId(-1);
                    stopPacket.setEndOfEvent(true);
                    stopPacket.setDuration(0);
                    stopPacket.setVolume(0);

                    this.processEvent(stopPacket);
                }

                RtpHeader rtpHeader = new RtpHeader();
                // Set on the first chunk of an event, as decided in sendNextChunk.
                rtpHeader.setMarker(marker);

                MediaSection rentedMedia = new MediaSection(rentedPacketBuffer, super.getOutputFormat(), rtpHeader);
                AudioFrame frame = new AudioFrame(-1, rentedMedia);
                // Duration and end time come straight from the sendNextChunk caller.
                frame.setDuration(duration);
                frame.setEndTime(timestamp);
                this.applyScaleY(frame);

                if (packet.isEndOfEvent())
                {
                    // Send the final packet three times in total.
                    this.applyScaleY(frame);
                    this.applyScaleY(frame);
                }
            }
            finally
            {
                // Being in finally, the asBuffer call on the rented buffer runs even if a step
                // above throws.
                rentedPacketBuffer.asBuffer();
            }
        }

        private void processEvent(
                TelephoneEventPacket packet)
        {
            DtmfEvent previousTone = this.getCurrentTone();

            this.setCurrentTone(DtmfEvent.fromPacket(packet, super.getRoute().getClockRate()));

            // Unlike the receiver, change listeners here get the event with its full chunk
            // duration rather than 0.
            if (!Asn1Utils.areEqual(this.getCurrentTone().getTone(), previousTone.getTone()))
            {
                // The tone recognition state has changed. Dispatch the new tone.
                this.notifyToneChange(this.getCurrentTone());
            }

            // Dispatch the current tone.
            this.notifyTone(this.getCurrentTone());
        }

        private void notifyTone(DtmfEvent e)
        {
            Handler2<DtmfEvent> dispatcher = this.toneDispatcher;

            if (dispatcher != null)
            {
                dispatcher.invoke(e);
            }
        }

        private void notifyToneChange(DtmfEvent e)
        {
            Handler2<DtmfEvent> dispatcher = this.changeDispatcher;

            if (dispatcher != null)
            {
                dispatcher.invoke(e);
            }
        }

        private void setCurrentTone(DtmfEvent value)
        {
            this.currentTone = value;
        }

        public void addToneListener(final Handler2<DtmfEvent> value)
        {
            if (value != null)
            {
                if (this.toneDispatcher == null)
                {
                    this.toneDispatcher = new Handler2<DtmfEvent>()
                    {
                        public void invoke(DtmfEvent e)
                        {
                            List<Handler2<DtmfEvent>> listeners = new ArrayList<Handler2<DtmfEvent>>(DtmfSender.this.toneListeners);

                            for (Handler2<DtmfEvent> curListener : listeners)
                            {
                                curListener.invoke(e);
                            }
                        }
                    };
                }

                this.toneListeners.add(value);
            }
        }

        public void addChangeListener(final Handler2<DtmfEvent> value)
        {
            if (value != null)
            {
                if (this.changeDispatcher == null)
                {
                    this.changeDispatcher = new Handler2<DtmfEvent>()
                    {
                        public void invoke(DtmfEvent e)
                        {
                            List<Handler2<DtmfEvent>> listeners = new ArrayList<Handler2<DtmfEvent>>(DtmfSender.this.changeListeners);

                            for (Handler2<DtmfEvent> curListener : listeners)
                            {
                                curListener.invoke(e);
                            }
                        }
                    };
                }

                this.changeListeners.add(value);
            }
        }

        protected void processFrame(AudioFrame frame, DelayedStream source)
        {
            // Incoming frames are passed on unchanged.
            this.applyScaleY(frame);
        }

        public DtmfEvent getCurrentTone()
        {
            return this.currentTone;
        }

        /**
         * Queues tones (or pauses) to be sent in chunks by sendNextChunk.
         */
        public void insertTones(DtmfEvent[] tones)
        {
            synchronized (this.queueLock)
            {
                for (DtmfEvent tone : tones)
                {
                    // Clones so the caller's objects are never modified and each queued copy
                    // starts with its full remaining time.
                    this.pendingTones.add(tone.clone());
                }
            }
        }

        public boolean hasPendingTones()
        {
            boolean result;

            synchronized (this.queueLock)
            {
                result = (Lists.size(this.pendingTones) > 0);
            }

            return result;
        }

        public boolean sendNextChunk(
                int chunkSize,
                long timestamp,
                long duration)
        {
            // Any non-positive size falls back to the default.
            if (chunkSize <= 0)
            {
                // Default to 20 ms.
                chunkSize = 20;
            }

            // Captured before the queue is updated: true when the previous event has finished or
            // nothing has been sent yet.
            boolean marker = this.idle;
            DtmfEvent tone;

            boolean endOfEvent = false;

            synchronized (this.queueLock)
            {
                if (Lists.size(this.pendingTones) > 0)
                {
                    ArrayList<DtmfEvent> pendingTones = this.pendingTones;
                    Lists.identity(pendingTones);
                    DtmfEvent sourceTone = (DtmfEvent) pendingTones.get(0);

                    tone = (DtmfEvent) sourceTone.clone();
                    // A 50 ms tone with 20 ms chunks goes out as 20 (30 left, marker set), 20 (10
                    // left), then 10 (0 left, end of event, removed, idle again).
                    tone.setDuration(MathUtils.minInt(chunkSize, sourceTone.getRemaining()));
                    sourceTone.setRemaining(sourceTone.getRemaining() - tone.getDuration());

                    if (sourceTone.getRemaining() == 0)
                    {
                        Lists.removeAt(this.pendingTones, 0);
                        this.idle = true;
                        endOfEvent = true;
                    }
                    else
                    {
                        this.idle = false;
                    }
                }
                else
                {
                    // With an empty queue an empty event stands in, and the method returns false.
                    tone = DtmfEvent.createEmpty();
                }
            }

            if (tone.getTone() != null && !Asn1Utils.areEqual(tone.getTone(), DtmfEvent.emptyTone()))
            {
                // A pause is consumed without sending a packet.
                if (!Asn1Utils.areEqual(tone.getTone(), DtmfEvent.pauseTone()))
                {
                    // Packet duration is this chunk converted to clock units, not the event's
                    // running total: 20 ms at 8000 Hz give 160.
                    TelephoneEventPacket packet = tone.toPacket(super.getRoute().getClockRate());

                    // Default volume
                    packet.setVolume(15);
                    // Only the last chunk of an event carries the end flag, which makes sendPacket
                    // repeat the frame and issue a stop packet.
                    packet.setEndOfEvent(endOfEvent);

                    this.sendPacket(packet, marker, duration, timestamp);
                }

                // Returns true for a consumed pause as well, so callers keep calling while
                // anything was queued.
                return true;
            }

            return false;
        }

        public void removeToneListener(Handler2<DtmfEvent> value)
        {
            if (value instanceof NamedHandler)
            {
                Handler2<DtmfEvent> handler =
                        Asn1Utils.findById(toneListeners, ((NamedHandler) value).getId());

                if (handler != null)
                {
                    value = handler;
                }
            }

            this.toneListeners.remove(value);

            if (this.toneListeners.size() == 0)
            {
                this.toneDispatcher = null;
            }
        }

        public void removeChangeListener(Handler2<DtmfEvent> value)
        {
            if (value instanceof NamedHandler)
            {
                Handler2<DtmfEvent> handler =
                        Asn1Utils.findById(changeListeners, ((NamedHandler) value).getId());

                if (handler != null)
                {
                    value = handler;
                }
            }

            this.changeListeners.remove(value);

            if (this.changeListeners.size() == 0)
            {
                this.changeDispatcher = null;
            }
        }
    }
