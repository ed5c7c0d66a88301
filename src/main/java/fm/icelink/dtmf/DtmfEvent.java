/*
 * Value pairing a tone symbol with a duration in milliseconds, plus a remaining count that
 * DtmfSender uses up chunk by chunk. fromPacket and toPacket convert between this form and a
 * TelephoneEventPacket. They translate symbols to and from event codes and rescale durations with
 * the given clock rate.
 */
package fm.icelink.dtmf;

import media.icelink.Asn1Utils;
import media.icelink.IntegerFormatter;
import media.icelink.Strings;

    // NOTE: This class uses two different concepts to represent tones, which alone can lead to confusion:
    //
    // 1.) String tone symbols (e.g. "1") represent the digits used in tone recognition.
    // 2.) Integer tone codes (e.g. 1) represent the events used by the wire protocol.
    //
    // For example, the tone symbol "B" is the tone code 13.
    //

    public class DtmfEvent
    {
        private String tone;
        /**
         * Starts equal to duration in the public constructor; only package code changes it, as the
         * sender takes chunks off a queued event.
         */
        private int remaining;
        private int duration;

        private DtmfEvent()
        {
        }

        /**
         * Symbols not listed yield -1; the pause symbol "," maps to 99.
         */
        private static int toCode(String tone)
        {
            int result = -1;

            if (tone.equals("0")) result = 0;
            else if (tone.equals("1")) result = 1;
            else if (tone.equals("2")) result = 2;
            else if (tone.equals("3")) result = 3;
            else if (tone.equals("4")) result = 4;
            else if (tone.equals("5")) result = 5;
            else if (tone.equals("6")) result = 6;
            else if (tone.equals("7")) result = 7;
            else if (tone.equals("8")) result = 8;
            else if (tone.equals("9")) result = 9;
            else if (tone.equals("*")) result = 10;
            else if (tone.equals("#")) result = 11;
            else if (tone.equals("A")) result = 12;
            else if (tone.equals("B")) result = 13;
            else if (tone.equals("C")) result = 14;
            else if (tone.equals("D")) result = 15;
            else if (tone.equals(",")) result = 99;

            return result;
        }

        public static DtmfEvent fromPacket(
                TelephoneEventPacket packet,
                int clockRate)
        {
            // Packet duration is in clock units: 800 units at 8000 Hz give 800 * 1000 / 8000 = 100
            // ms. Integer division drops any remainder.
            return new DtmfEvent(
                    codeToDigit(packet.getEventId()),
                    ((packet.getDuration() * 1000) / clockRate));
        }

        public static DtmfEvent createEmpty()
        {
            return new DtmfEvent(emptyTone(), 0);
        }

        private void setTone(String value)
        {
            this.tone = value;
        }

        @Override
        public DtmfEvent clone()
        {
            // Goes through withDuration, so the clone's remaining count is reset to the full
            // duration even if the original was partly consumed.
            return this.withDuration(this.getDuration());
        }

        public DtmfEvent withDuration(int value)
        {
            return new DtmfEvent(this.getTone(), value);
        }

        public int getDuration()
        {
            return this.duration;
        }

        int getRemaining()
        {
            return this.remaining;
        }

        public String getTone()
        {
            return this.tone;
        }

        void setDuration(int value)
        {
            this.duration = value;
        }

        void setRemaining(int value)
        {
            this.remaining = value;
        }

        public TelephoneEventPacket toPacket(int clockRate)
        {
            TelephoneEventPacket packet = new TelephoneEventPacket();
            packet.setEventId(DtmfEvent.toCode(this.getTone()));
            // Milliseconds back to clock units, multiplying first: 20 ms at 8000 Hz give 160.
            packet.setDuration(this.getDuration() * clockRate / 1000);

            return packet;
        }

        @Override
        public String toString()
        {
            // Empty and pause events are matched by value and printed with labels instead of the
            // raw symbol.
            if (Asn1Utils.areEqual(this.getTone(), DtmfEvent.emptyTone()))
            {
                return Strings.format("[empty] ({0}ms)", IntegerFormatter.format(this.getDuration()));
            }
            else if (Asn1Utils.areEqual(this.getTone(), DtmfEvent.pauseTone()))
            {
                return Strings.format("[pause] ({0}ms)", IntegerFormatter.format(this.getDuration()));
            }
            else
            {
                return Strings.format("{0} ({1}ms)", this.getTone(), IntegerFormatter.format(this.getDuration()));
            }
        }

        /**
         * Sets remaining equal to duration, so a new event has all of its time left to send.
         */
        public DtmfEvent(String tone, int duration)
        {
            this.setTone(tone);
            this.setDuration(duration);
            this.setRemaining(duration);
        }

        public static String emptyTone()
        {
            return "";
        }

        public static String pauseTone()
        {
            return ",";
        }

        /**
         * Inverse of toCode for codes 0-15 and 99; any other code, such as the -1 used by stop
         * packets, keeps the initial value.
         */
        private static String codeToDigit(int code)
        {
            String result = "";

            if (code == 0) result = "0";
            else if (code == 1) result = "1";
            else if (code == 2) result = "2";
            else if (code == 3) result = "3";
            else if (code == 4) result = "4";
            else if (code == 5) result = "5";
            else if (code == 6) result = "6";
            else if (code == 7) result = "7";
            else if (code == 8) result = "8";
            else if (code == 9) result = "9";
            else if (code == 10) result = "*";
            else if (code == 11) result = "#";
            else if (code == 12) result = "A";
            else if (code == 13) result = "B";
            else if (code == 14) result = "C";
            else if (code == 15) result = "D";
            else if (code == 99) result = ",";

            return result;
        }
    }
