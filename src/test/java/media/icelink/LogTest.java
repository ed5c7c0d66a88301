/*
 * Checks that Log hands records at or above a listener's level to that listener, and that a
 * latency timer reports elapsed time in milliseconds. Each test changes global logging state, and
 * the After method puts it back.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import fm.icelink.diagnostics.LatencyTimer;
import fm.icelink.diagnostics.Timers;
import org.junit.After;
import org.junit.Test;

public class LogTest {

    /**
     * Listeners and the level are global, so they are reset after each test to keep it from
     * affecting the next.
     */
    @After
    public void clearListeners() {
        Log2.clearListeners();
        Log.setLevel(LogLevel2.Info);
    }

    @Test
    public void recordsAtTheListenersLevelReachIt() throws Exception {
        List<LogRecord> records = new ArrayList<LogRecord>();
        // The warn record is logged last, so waiting on the latch lets the size check see every
        // record sent to the listener.
        CountDownLatch warned = new CountDownLatch(1);
        Log.configure(new LogEntry(LogLevel2.Info) {
            @Override
            public void write(LogRecord record) {
                records.add(record);
                if (record.getLevel() == LogLevel2.Warn) {
                    warned.countDown();
                }
            }
        });
        Log.debug("hidden");
        Log.info("shown");
        Log.getLoggerFor(LogTest.class).warn("last");
        assertTrue(warned.await(5, TimeUnit.SECONDS));
        // The debug call is below the listener's Info level, so only two records arrive.
        assertEquals(2, records.size());
        assertEquals("shown", records.get(0).getMessage());
        assertTrue(records.get(1).toString().contains("WARN"));
        assertTrue(records.get(1).toString().endsWith(" last"));
    }

    @Test
    public void latencyTimersReportMilliseconds() throws Exception {
        Log.setLevel(LogLevel2.Debug);
        // The log interval is reset to 0 in finally, even if the test fails.
        Timers.setLogInterval(3600);
        try {
            LatencyTimer timer = Timers.createLatencyTimer("wait");
            timer.markStart();
            Thread.sleep(50);
            timer.markEnd();
            String report = timer.getReport();
            timer.close();
            // The regex pulls the number after "Min:"; after a 50 ms sleep it must be at least 50.
            double min = Double.parseDouble(report.replaceAll("(?s).*Min: ([0-9.]+)ms.*", "$1"));
            assertTrue(report, min >= 50 && min < 1000);
        } finally {
            Timers.setLogInterval(0);
        }
    }
}
