/*
 * Fixed 4-byte telephone-event payload. The event id is in byte 0, the end-of-event flag at bit 0
 * of byte 1 with a 6-bit volume from bit 2, and the duration in bytes 2-3. parse and write use the
 * same offsets.
 */
package fm.icelink.dtmf;

import media.icelink.DataBuffer2;

    public class TelephoneEventPacket
    {
        private int duration;
        private boolean endOfEvent;
        private int eventId;
        private int volume;

        /**
         * Defaults are event 0, end of event, volume 0 and duration 800 clock units, which is 100
         * ms at 8000 Hz.
         */
        public TelephoneEventPacket()
        {
            this.setEventId(0);
            this.setEndOfEvent(true);
            this.setVolume(0);
            this.setDuration(800);
        }

        public static TelephoneEventPacket parse(DataBuffer2 dataBuffer)
        {
            // Payloads shorter than 4 bytes yield null, which the receiver logs as malformed.
            if (dataBuffer.getLength() < 4)
            {
                return null;
            }

            TelephoneEventPacket result = new TelephoneEventPacket();

            result.setEventId(dataBuffer.readUnsignedByte(0));

            result.setEndOfEvent(dataBuffer.isSet(1, 0));

            result.setVolume(dataBuffer.get6BitsAt(1, 2));

            result.setDuration(dataBuffer.readShort(2));

            return result;
        }

        public int getDuration()
        {
            return this.duration;
        }

        public boolean isEndOfEvent()
        {
            return this.endOfEvent;
        }

        public int getEventId()
        {
            return this.eventId;
        }

        public int getVolume()
        {
            return this.volume;
        }

        public void setDuration(int duration)
        {
            this.duration = duration;
        }

        public void setEndOfEvent(boolean endOfEvent)
        {
            this.endOfEvent = endOfEvent;
        }

        public void setEventId(int eventId)
        {
            this.eventId = eventId;
        }

        public void setVolume(int volume)
        {
            this.volume = volume;
        }

        public void write(
                DataBuffer2 dataBuffer)
        {
            dataBuffer.writeByteAt(this.getEventId(), 0);
            dataBuffer.putBitAt(this.isEndOfEvent(), 1, 0);
            dataBuffer.put6BitsAt(this.getVolume(), 1, 2);
            dataBuffer.writeShortAt(this.getDuration(), 2);
        }

        /**
         * Always 4; the sender uses it to size the rented buffer.
         */
        public int getPayloadLength()
        {
            return 4;
        }
    }
