/*
 * Measures durations by pairing markStart and markEnd calls in FIFO order: the n-th start matches
 * the n-th end. Each report drains the completed pairs. It then prints the mean of just those
 * durations, plus min, max and an overall mean kept across all reports. Timestamps are
 * milliseconds on the base stopwatch. Each queue has its own lock, taken by its mark method.
 */
package fm.icelink.diagnostics;

import media.icelink.FifoQueue;
import media.icelink.Holder;
import media.icelink.MathUtils;
import media.icelink.NumberFormatter;
import media.icelink.Strings;
import media.icelink.TimeUnits;

    public class LatencyTimer extends DiagnosticTimer
    {
        /**
         * Millisecond timestamps of starts not yet matched to an end; may hold more entries than
         * endTimes while operations are in flight.
         */
        private FifoQueue<Holder<Long>> startTimes = new FifoQueue<Holder<Long>>();
        private FifoQueue<Holder<Long>> endTimes = new FifoQueue<Holder<Long>>();

        private double maxDuration = -1.0;
        private double minDuration = -1.0;
        private double averageDuration = 0.0;
        private int sampleCount = 0;

        LatencyTimer(String name)
        {
            super(name);
        }

        public boolean hasSamples()
        {
            // True once any duration has been recorded, or while a start is still waiting for its
            // end.
            return minDuration != -1.0 || startTimes.getCount() > 0;
        }

        public String getReport()
        {
            // Ends queued after this read wait for the next report.
            int numberSamples = endTimes.getCount();

            double instantAverageDuration = 0.0;

            if (numberSamples > 0)
            {
                // Takes endTimes before startTimes; each mark method holds only one of these
                // locks, so they never wait on each other in reverse order.
                synchronized (endTimes)
                {
                    synchronized (startTimes)
                    {
                        for (int i = 0; i < numberSamples; i++)
                        {
                            long startTime = (Long) ((Holder) startTimes.peek()).getValue();
                            startTimes.dequeue();
                            long endTime = (Long) ((Holder) endTimes.peek()).getValue();
                            endTimes.dequeue();

                            long duration = endTime - startTime;

                            // -1 marks "no sample yet"; the first duration seeds both min and max.
                            minDuration = (minDuration == -1) ? duration : MathUtils.minDouble(minDuration, duration);
                            maxDuration = (maxDuration == -1) ? duration : MathUtils.maxDouble(maxDuration, duration);

                            // Mean for this report only: durations 4 and 6 give 4, then 4 + (6 -
                            // 4) / 2 = 5.
                            instantAverageDuration += ((double) (duration - instantAverageDuration)) / ((double) (i + 1));

                            // Averages the raw duration across all reports so far.
                            averageDuration += ((double) (duration - averageDuration)) / ((double) ++sampleCount);
                        }
                    }
                }
            }

            // Only the per-report value shows "No Samples"; min and max print -1 until a first
            // duration exists.
            String instantAverageDurationString = (numberSamples > 0) ? NumberFormatter.formatDouble(Double.valueOf(instantAverageDuration)) : "No Samples";

            return Strings.format(
                    "{0}:\n\tInstant Avg: {1}ms\n\tMin: {2}ms\n\tMax: {3}ms\n\tAvg: {4}ms",
                    new Object[]{
                            super.getName(),
                            instantAverageDurationString,
                            NumberFormatter.formatDouble(minDuration),
                            NumberFormatter.formatDouble(maxDuration),
                            NumberFormatter.formatDouble(averageDuration)
                    });
        }

        public void markStart()
        {
            if (Timers.isEnabled())
            {
                synchronized (startTimes)
                {
                    // Elapsed ticks divided by ticks per millisecond; the fraction is truncated.
                    startTimes.enqueue(new Holder<Long>(super.getClock().getElapsed() / TimeUnits.getTicksPerMillisecond()));
                }
            }
        }

        public void markEnd()
        {
            if (Timers.isEnabled())
            {
                synchronized (endTimes)
                {
                    endTimes.enqueue(new Holder<Long>(super.getClock().getElapsed() / TimeUnits.getTicksPerMillisecond()));
                }
            }
        }
    }
