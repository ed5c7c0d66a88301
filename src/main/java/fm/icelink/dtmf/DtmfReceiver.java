/*
 * Decodes incoming telephone-event payloads into DtmfEvent notifications. processFrame parses each
 * payload, drops repeats, and calls handlePacket, which updates the current tone and dispatches to
 * listeners. After an end-of-event packet it also handles a synthetic stop packet. Frames that are
 * accepted are passed on with applyScaleY. Tone listeners hear every accepted packet. Change
 * listeners hear only when the tone symbol differs from the previous one.
 */
package fm.icelink.dtmf;

import media.icelink.AudioFrame;
import media.icelink.Asn1Utils;
import media.icelink.DelayedStream;
import media.icelink.Handler2;
import media.icelink.Log;
import media.icelink.NamedHandler;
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

    public class DtmfReceiver extends ScaledTrack
    {
        private List<Handler2<DtmfEvent>> toneListeners = new ArrayList<Handler2<DtmfEvent>>();
        private List<Handler2<DtmfEvent>> changeListeners = new ArrayList<Handler2<DtmfEvent>>();

        /**
         * Created lazily on the first add and nulled when the last listener is removed; a null
         * dispatcher makes notify skip the call.
         */
        private Handler2<DtmfEvent> toneDispatcher = null;
        private Handler2<DtmfEvent> changeDispatcher = null;

        private DtmfEvent currentTone;
        /**
         * End time and duration of the last accepted packet, used to drop repeated copies of the
         * same packet.
         */
        private long lastTimestamp;
        private long lastDuration;

        public DtmfReceiver()
        {
            // Uses the default telephone-event clock rate, 8000.
            this(new TelephoneEventCodec().getClockRate());
        }

        public DtmfReceiver(int sampleRate)
        {
            // Builds two separate internal codec instances with the same rate for the two
            // base-class arguments.
            super(DtmfReceiver.createCodec(sampleRate), DtmfReceiver.createCodec(sampleRate));

            // Starts from an empty event, so the first packet has a previous tone to compare
            // against.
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
            return "DTMF Receiver";
        }

        private void handlePacket(
                TelephoneEventPacket packet)
        {
            DtmfEvent previousTone = this.getCurrentTone();

            // The duration is converted to milliseconds with the route's clock rate.
            this.setCurrentTone(DtmfEvent.fromPacket(packet, super.getRoute().getClockRate()));

            // Compares symbols only; a longer duration for the same digit does not count as a
            // change. Change listeners get a copy with duration 0, tone listeners the full event.
            if (!Asn1Utils.areEqual(this.getCurrentTone().getTone(), previousTone.getTone()))
            {
                // The tone recognition state has changed. Dispatch the new tone.
                this.notifyChange(this.getCurrentTone().withDuration(0));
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

        private void notifyChange(DtmfEvent e)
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
                            // Iterates over a copy, so a listener may add or remove listeners
                            // while being called.
                            List<Handler2<DtmfEvent>> listeners = new ArrayList<Handler2<DtmfEvent>>(DtmfReceiver.this.toneListeners);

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
                            List<Handler2<DtmfEvent>> listeners = new ArrayList<Handler2<DtmfEvent>>(DtmfReceiver.this.changeListeners);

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
            TelephoneEventPacket packet = TelephoneEventPacket.parse(source.getDataBuffer());

            if (packet == null)
            {
                Log.error("Malformed telephone-event packet.");
            }
            else
            {
                // For packets with the same end time and durations 160, 320, 320, the first two
                // are handled and the third is dropped. A packet with a new end time is always
                // accepted.
                if (frame.getEndTime() != this.lastTimestamp || (frame.getEndTime() == this.lastTimestamp && packet.getDuration() > this.lastDuration))
                {
                    this.lastTimestamp = frame.getEndTime();
                    this.lastDuration = packet.getDuration();

                    this.handlePacket(packet);

                    if (packet.isEndOfEvent())
                    {
                        // Automatically stop the tone.
                        TelephoneEventPacket stopPacket = new TelephoneEventPacket();
                        // Event -1 matches no code, so the current symbol changes away from the
                        // ended digit and change listeners fire for the stop.
                        stopPacket.setEventId(-1);
                        stopPacket.setEndOfEvent(true);
                        stopPacket.setDuration(0);
                        stopPacket.setVolume(0);

                        this.handlePacket(stopPacket);
                    }

                    // Malformed and repeated packets are not passed on.
                    this.applyScaleY(frame);
                }
            }
        }

        public DtmfEvent getCurrentTone()
        {
            return this.currentTone;
        }

        public void removeToneListener(Handler2<DtmfEvent> value)
        {
            // For a NamedHandler, the registered handler with the same id is removed, even if it
            // is a different instance.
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

            // With no listeners left, the dispatcher is dropped; the next add creates a new one.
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

        @Override
        public boolean isInputReady()
        {
            // Always reports not ready for input.
            return false;
        }
    }
