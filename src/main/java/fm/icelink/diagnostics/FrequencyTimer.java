/*
 * Counts calls to markActive. On each report it turns the count since the previous report into a
 * rate per second, keeping min, max and a running mean of those rates across reports.
 */
package fm.icelink.diagnostics;

import media.icelink.AtomicCounter2;
import media.icelink.MathUtils;
import media.icelink.NumberFormatter;
import media.icelink.Strings;

    public class FrequencyTimer extends DiagnosticTimer
    {
        private AtomicCounter2 counter = new AtomicCounter2();
        private long lastTime = 0;
        private double minRate = -1;
        private double maxRate = -1;
        private double averageRate = 0;
        private int sampleCount = 0;
        /**
         * Set by the first mark made while timers are enabled and never cleared, so the timer is
         * reported on every later tick.
         */
        private boolean active;

        FrequencyTimer(String name)
        {
            super(name);
        }

        public boolean hasSamples()
        {
            return active;
        }

        public String getReport()
        {
            // Whole seconds since construction; the rate divides by the gap between two such
            // readings.
            long currentTime = super.getClock().getElapsedSeconds();

            long currentCount = counter.getCount();

            // Subtracts the count it read instead of resetting, so marks that land between the
            // read and the subtract carry into the next report.
            counter.subtract(currentCount);

            // Elapsed seconds since the last report.
            long elapsedTime = currentTime - lastTime;

            lastTime = currentTime;

            // 50 marks over a 5-second gap give 10 hz.
            double instantRate = (double) currentCount / (double) elapsedTime;

            minRate = (minRate == -1) ? instantRate : MathUtils.minDouble(minRate, instantRate);
            maxRate = (maxRate == -1) ? instantRate : MathUtils.maxDouble(maxRate, instantRate);

            // Incremental mean: rates 10 then 20 give 10, then 10 + (20 - 10) / 2 = 15.
            averageRate += ((double) (instantRate - averageRate)) / (double) ++sampleCount;

            return Strings.format(
                    "{0}:\n\tInstant: {1}hz\n\tMin: {2}hz\n\tMax: {3}hz\n\tAvg: {4}hz",
                    new Object[]{
                            super.getName(),
                            NumberFormatter.formatDouble(instantRate),
                            NumberFormatter.formatDouble(minRate),
                            NumberFormatter.formatDouble(maxRate),
                            NumberFormatter.formatDouble(averageRate)
                    });
        }

        public void markActive()
        {
            if (Timers.isEnabled())
            {
                active = true;
                counter.increment();
            }
        }
    }
