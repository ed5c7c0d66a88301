/*
 * Measures elapsed time in ticks from System.nanoTime, converting with TimeUnits. A startTime of 0
 * means never started, and a stopTime of 0 means still running.
 */
package media.icelink;

public class Stopwatch
{
    private long startTime = 0;

    private long stopTime = 0;

    public long getElapsedSeconds()
    {
        return this.getElapsed() / TimeUnits.ticksPerSecond();
    }

    public long getElapsed()
    {
        if (startTime == 0)
        {
            return 0;
        }

        if (stopTime == 0)
        {
            return (System.nanoTime() - startTime) / TimeUnits.nanosecondsPerTick();
        }

        return (stopTime - startTime) / TimeUnits.nanosecondsPerTick();
    }

    public static long now()
    {
      return System.nanoTime() / TimeUnits.nanosecondsPerTick();
    }

    public void start()
    {
        // Restarting clears stopTime, so elapsed time is measured from this call again.
        startTime = System.nanoTime();
        stopTime = 0;
    }

    public void stop()
    {
        stopTime = System.nanoTime();
    }

}
