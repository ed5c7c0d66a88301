/*
 * Base for named diagnostic timers. The constructor starts a stopwatch that subclasses read for
 * their measurements. close stops it and removes the timer from the Timers registry, so writeLogs
 * no longer reports it. Subclasses decide through hasSamples whether a report is logged and build
 * the text in getReport.
 */
package fm.icelink.diagnostics;

import media.icelink.Stopwatch;

    public abstract class DiagnosticTimer
    {
        private String name;
        private Stopwatch clock;

        /**
         * Package-private, so instances come from the Timers factory methods, which also register
         * them.
         */
        DiagnosticTimer(String name)
        {
            setName(name);
            setClock(new Stopwatch());
            getClock().start();
        }

        private void setName(
                String name)
        {
            this.name = name;
        }

        private void setClock(
                Stopwatch clock)
        {
            this.clock = clock;
        }

        public void close()
        {
            getClock().stop();

            Timers.unregister(this);
        }

        public String getName()
        {
            return this.name;
        }

        protected Stopwatch getClock()
        {
            return this.clock;
        }

        public abstract boolean hasSamples();

        public abstract String getReport();
    }
