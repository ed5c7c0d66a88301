/*
 * Static registry for diagnostic timers. The factory methods create latency and frequency timers
 * and add them to a shared list, and close on a timer removes it. setLogInterval runs a repeating
 * IntervalTimer that calls logTick, which calls writeLogs. writeLogs logs the report of every
 * registered timer that has samples, at the configured level. Reporting is on only while the
 * interval is positive and the logger accepts that level. The timers' mark methods check the same
 * condition, so no data is gathered while it is off.
 */
package fm.icelink.diagnostics;

import media.icelink.Identifiable;
import media.icelink.IntervalTimer;
import media.icelink.Log;
import media.icelink.LogLevel2;
import media.icelink.ILogger;

import java.util.ArrayList;

    public abstract class Timers
    {
        private static ILogger logger = Log.getLoggerFor(Timers.class);

        /**
         * Guarded by its own monitor in create, unregister and writeLogs, since those can run on
         * different threads.
         */
        private static ArrayList<DiagnosticTimer> registeredTimers = new ArrayList<DiagnosticTimer>();

        private static IntervalTimer logTimer;
        private static int logInterval;
        private static LogLevel2 logLevel;

        /**
         * Starts disabled: interval 0 means no IntervalTimer runs and isEnabled is false.
         */
        static
        {
            Timers.setLogLevel(LogLevel2.Debug);
            Timers.setLogInterval(0);
        }

        static void logTick()
        {
            writeLogs();
        }

        public static LatencyTimer createLatencyTimer(String name)
        {
            synchronized (registeredTimers)
            {
                LatencyTimer timer = new LatencyTimer(name);

                registeredTimers.add(timer);

                return timer;
            }
        }

        public static boolean isEnabled()
        {
            // Both the interval and the logger level must allow output.
            return (getLogInterval() > 0) && logger.isEnabledFor(getLogLevel());
        }

        public static int getLogInterval()
        {
            return Timers.logInterval;
        }

        public static LogLevel2 getLogLevel()
        {
            return Timers.logLevel;
        }

        public static FrequencyTimer createFrequencyTimer(String name)
        {
            synchronized (registeredTimers)
            {
                FrequencyTimer timer = new FrequencyTimer(name);

                registeredTimers.add(timer);

                return timer;
            }
        }

        private static void writeLogs()
        {
            if (Timers.isEnabled())
            {
                // Timers are created and closed on other threads under the same lock.
                synchronized (registeredTimers)
                {
                    for (DiagnosticTimer timer : registeredTimers)
                    {
                        if (timer.hasSamples())
                        {
                            // The level is read for each timer. A level not matched by the chain
                            // below writes nothing.
                            LogLevel2 level = Timers.getLogLevel();

                            if (level == LogLevel2.Verbose)
                            {
                                logger.verbose(timer.getReport());
                            }
                            else if (level == LogLevel2.Debug)
                            {
                                logger.logTrace(timer.getReport());
                            }
                            else if (level == LogLevel2.Info)
                            {
                                logger.info(timer.getReport());
                            }
                            else if (level == LogLevel2.Warn)
                            {
                                logger.warn(timer.getReport());
                            }
                            else if (level == LogLevel2.Error)
                            {
                                logger.error(timer.getReport());
                            }
                            else if (level == LogLevel2.Fatal)
                            {
                                logger.logDebug(timer.getReport());
                            }
                        }
                    }
                }
            }
        }

        static void unregister(
                DiagnosticTimer timer)
        {
            synchronized (registeredTimers)
            {
                // Removes by reference; a timer that is not registered leaves the list unchanged.
                registeredTimers.remove(timer);
            }
        }

        public static void setLogInterval(int interval)
        {
            // Setting the same value again does nothing, so repeated calls do not restart the
            // timer.
            if (Timers.logInterval != interval)
            {
                if (interval > 0)
                {
                    // Stops the running timer before replacing it, so only one tick source exists
                    // at a time.
                    if (logTimer != null)
                    {
                        logTimer.stop();

                        logTimer = null;
                    }

                    // The interval is multiplied by 1000 before being given to IntervalTimer, so 5
                    // becomes 5000.
                    logTimer = new IntervalTimer(interval * 1000, new Identifiable()
                    {
                        public void invoke()
                        {
                            Timers.logTick();
                        }

                        public String getId()
                        {
                            return "fm.icelink.diagnostics.Timers.logTick";
                        }
                    });

                    logTimer.start();
                }
                else
                {
                    if (logTimer != null)
                    {
                        logTimer.stop();

                        logTimer = null;
                    }
                }

                // Stored only after the timer has been started or stopped.
                Timers.logInterval = interval;
            }
        }

        public static void setLogLevel(LogLevel2 level)
        {
            Timers.logLevel = level;
        }
    }
