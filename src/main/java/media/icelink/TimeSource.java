/*
 * Stores the settings and state of a repeatable timed callback. The settings are the initial
 * delay, interval, interval multiplier, max runs and timeout. The state is the run count, the
 * first, last and next run times, the finished flag, and a suspended flag with its own suspended
 * time, resumed time and duration. Each instance gets a random UUID key when it is constructed.
 * The accessors only read or write fields, with one exception: setSuspended invokes the suspension
 * listener when the flag actually changes. Unset times are marked with -1.
 */
package media.icelink;

import java.util.HashMap;

public class TimeSource {
    //region Variables

    private String key;

    /**
     * Field names do not match their roles. stamp is the next run time, lastTime the last run,
     * flagged the finished flag, creationTime the first run, startTime and endTime the suspended
     * and resumed times, enabled the suspended flag and duration the suspended duration.
     */
    private long stamp;
    private long lastTime;
    private boolean flagged;
    private long creationTime;
    private long startTime;
    private long endTime;
    private boolean enabled;
    private long duration;

    /**
     * callback is the run callback, changeListener is fired by setSuspended, and closeListener is
     * the timeout callback.
     */
    private Callback2<TimeSource> callback;
    private Callback2<TimeSource> changeListener;
    private Callback2<TimeSource> closeListener;

    /**
     * index holds the initial delay and priority holds the interval.
     */
    private int index;
    private int priority;

    /**
     * Maps an index to the time passed to trackRun; getValue reads it back.
     */
    private HashMap<Integer, Long> values = new HashMap<Integer, Long>();
    /**
     * minValue holds the max runs, maxValue the timeout, phase the run count and scale the
     * interval multiplier.
     */
    private int minValue;
    private int maxValue;
    private int phase;
    private float scale;

    private Object payload;

    //endregion

    //region Constructors

    public TimeSource(
        Callback2<TimeSource> init,
        int index,
        int priority,
        int minValue,
        int maxValue) {

        // -1 matches getUnsetValue and marks the first run time as not yet set.
        this.creationTime = -1;

        this.setKey(CommonUtils.generateUuid());
        this.setFinished(false);

        this.setCallback(init);
        // Parameters are routed by role, not by name: priority becomes the interval, index the
        // initial delay, minValue the max runs and maxValue the timeout.
        this.setInterval(priority);
        this.setInitialDelay(index);
        this.setMaxRuns(minValue);
        this.setTimeout(maxValue);
        this.setRunCount(0);
        this.setIntervalMultiplier((float)1);

        this.setLastRunTime(TimeSource.getUnsetValue());
        // resetFlag has an empty body, so this call changes nothing.
        this.resetFlag(false);
        // suspended is already false and no suspension listener is attached yet, so this call
        // fires no callback during construction.
        this.setSuspended(false);
        this.setSuspendedTime(TimeSource.getUnsetValue());
        this.setResumedTime(TimeSource.getUnsetValue());
        this.setSuspendedDuration((long)0);
    }

    //endregion

    //region Methods

    /**
     * Whether the time of each run is kept through trackRun. Nothing turns it on yet.
     */
    boolean isRunTracked() {
        return this.runTracked;
    }

    private boolean runTracked;

    /**
     * Returned as an int and widened to long when stored in the time fields.
     */
    public static int getUnsetValue() {
        return -1;
    }

    //endregion

    //region Properties

    public Callback2<TimeSource> getCallback() {
        return this.callback;
    }

    public int getInitialDelay() {
        return this.index;
    }

    public String getKey() {
        return this.key;
    }

    public int getInterval() {
        return this.priority;
    }

    public float getIntervalMultiplier() {
        return this.scale;
    }

    public int getRunCount() {
        return this.phase;
    }

    private void setKey(String value) {
        this.key = value;
    }

    public void setCallback(Callback2<TimeSource> value) {
        this.callback = value;
    }

    public void setInitialDelay(int value) {
        this.index = value;
    }

    public void setInterval(int value) {
        this.priority = value;
    }

    public void setIntervalMultiplier(float value) {
        this.scale = value;
    }

    void setRunCount(int value)
    {
        this.phase = value;
    }

    public void setMaxRuns(int value) {
        this.minValue = value;
    }

    public void setTimeout(int value) {
        this.maxValue = value;
    }

    public int getMaxRuns() {
        return this.minValue;
    }

    public int getTimeout() {
        return this.maxValue;
    }

    public void trackRun(
        int index,
        long value) {
        HashMap<Integer, Long> values = this.values;
        MapUtil.asMap(values);
        // Stores the value under index through MapUtil, and getValue later reads it back.
        MapUtil.putEntry(
            values,
            index,
            value);
    }

    public long getValue(int index) {
        // An absent index returns -1, the same as getUnsetValue, so a missing entry and a stored
        // -1 look alike to callers.
        if (this.values.containsKey(index)) {
            HashMap<Integer, Long> values = this.values;
            MapUtil.asMap(values);
            return values.get(index);
        }

        return -1;
    }

    void setFirstRunTime(long value)
    {
        this.creationTime = value;
    }

    public void setSuspendedTime(long value)
    {
        this.startTime = value;
    }

    public void setResumedTime(long value)
    {
        this.endTime = value;
    }

    long getNextRunTime()
    {
        return this.stamp;
    }

    void setNextRunTime(long value)
    {
        this.stamp = value;
    }

    public Callback2<TimeSource> getOnSuspendedChanged()
    {
        return this.changeListener;
    }

    public void setOnSuspendedChanged(Callback2<TimeSource> value)
    {
        this.changeListener = value;
    }

    void resetFlag(boolean value) { }

    long getLastRunTime()
    {
        return this.lastTime;
    }

    void setLastRunTime(long value)
    {
        this.lastTime = value;
    }

    public boolean isFinished()
    {
        return this.flagged;
    }

    public void setFinished(boolean value)
    {
        this.flagged = value;
    }

    public Object getPayload()
    {
        return this.payload;
    }

    public void setPayload(Object value)
    {
        this.payload = value;
    }

    public boolean isSuspended()
    {
        return this.enabled;
    }

    public void setSuspended(boolean value)
    {
        // Only a real change updates the field and notifies the listener; setting the same value
        // does nothing.
        if (!Asn1Utils.areEqual(this.enabled,
            value))
        {
            this.enabled = value;

            Callback2<TimeSource> callbackTimeSource =
                this.getOnSuspendedChanged();

            if (null != callbackTimeSource)
            {
                // Runs after the field is updated, so the listener sees the new state through
                // isSuspended.
                callbackTimeSource.invoke(this);
            }
        }
    }

    long getFirstRunTime()
    {
        return this.creationTime;
    }

    public long getSuspendedTime()
    {
        return this.startTime;
    }

    public long getResumedTime()
    {
        return this.endTime;
    }

    public Callback2<TimeSource> getTimeoutCallback() {
        return this.closeListener;
    }

    public void setTimeoutCallback(
        Callback2<TimeSource> value) {
        this.closeListener = value;
    }

    public long getSuspendedDuration() {
        return this.duration;
    }

    /**
     * Starts at 0 from the constructor.
     */
    public void setSuspendedDuration(long value) {
        this.duration = value;
    }

    //endregion
}
