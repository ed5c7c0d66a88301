package media.icelink;

import java.util.HashMap;

/**
 * Tracks timing fields, listeners and an index-keyed value map for one source. The value -1 marks
 * fields that are not yet set.
 */
class TimeSource {
    //region Variables

    private String key;

    private long stamp;
    private long lastTime;
    private boolean flagged;
    private long creationTime;
    private long startTime;
    private long endTime;
    private boolean enabled;
    private long duration;

    private Callback2<TimeSource> initListener;
    private Callback2<TimeSource> changeListener;
    private Callback2<TimeSource> closeListener;

    private int index;
    private int priority;

    private HashMap<Integer, Long> values = new HashMap<Integer, Long>();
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

        // This is the same -1 sentinel that unsetValue returns, written directly.
        this.creationTime = -1;

        // Each instance gets a freshly generated key.
        this.setKey(CommonUtils.generateUuid());
        this.setFlagged(false);

        this.setInitListener(init);
        this.setPriority(priority);
        this.setIndex(index);
        this.setMinValue(minValue);
        this.setMaxValue(maxValue);
        this.setPhase(0);
        this.setScale((float)1);

        this.setLastTime(TimeSource.unsetValue());
        this.resetFlag(false);
        // enabled is already false and no change listener is attached yet, so this call fires no
        // callback during construction.
        this.setEnabled(false);
        this.setStartTime(TimeSource.unsetValue());
        this.setEndTime(TimeSource.unsetValue());
        // Duration starts at 0, not at the unset sentinel.
        this.setDuration((long)0);
    }

    //endregion

    //region Methods

    public static int unsetValue() {
        // getValue also returns this value for a missing index, so a stored -1 cannot be told
        // apart from an absent entry.
        return -1;
    }

    //endregion

    //region Properties

    public Callback2<TimeSource> getInitListener() {
        return this.initListener;
    }

    public int getIndex() {
        return this.index;
    }

    public String getKey() {
        return this.key;
    }

    public int getPriority() {
        return this.priority;
    }

    public float getScale() {
        return this.scale;
    }

    public int getPhase() {
        return this.phase;
    }

    private void setKey(String value) {
        this.key = value;
    }

    public void setInitListener(Callback2<TimeSource> value) {
        this.initListener = value;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setScale(float value) {
        this.scale = value;
    }

    void setPhase(int value)
    {
        this.phase = value;
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public void setMaxValue(int value) {
        this.maxValue = value;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public void putValue(
        int index,
        long value) {
        HashMap<Integer, Long> values = this.values;
        MapUtil.asMap(values);
        MapUtil.putEntry(
            values,
            index,
            value);
    }

    /**
     * Returns -1 when the index has no stored value.
     */
    public long getValue(int index) {
        if (this.values.containsKey(index)) {
            HashMap<Integer, Long> values = this.values;
            MapUtil.asMap(values);
            return values.get(index);
        }

        return -1;
    }

    void setCreationTime(long value)
    {
        this.creationTime = value;
    }

    public void setStartTime(long value)
    {
        this.startTime = value;
    }

    public void setEndTime(long value)
    {
        this.endTime = value;
    }

    long getStamp()
    {
        return this.stamp;
    }

    void setStamp(long value)
    {
        this.stamp = value;
    }

    public Callback2<TimeSource> getChangeListener()
    {
        return this.changeListener;
    }

    public void setChangeListener(Callback2<TimeSource> value)
    {
        this.changeListener = value;
    }

    /**
     * The argument is ignored, and flagged is left unchanged.
     */
    void resetFlag(boolean value) { }

    long getLastTime()
    {
        return this.lastTime;
    }

    void setLastTime(long value)
    {
        this.lastTime = value;
    }

    public boolean isFlagged()
    {
        return this.flagged;
    }

    public void setFlagged(boolean value)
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

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean value)
    {
        // The change listener fires only when the value actually changes. It runs after the field
        // is updated, so it sees the new value.
        if (!Asn1Utils.areEqual(this.enabled,
            value))
        {
            this.enabled = value;

            Callback2<TimeSource> callbackTimeSource =
                this.getChangeListener();

            if (null != callbackTimeSource)
            {
                callbackTimeSource.invoke(this);
            }
        }
    }

    long getCreationTime()
    {
        return this.creationTime;
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    public Callback2<TimeSource> getCloseListener() {
        return this.closeListener;
    }

    public void setCloseListener(
        Callback2<TimeSource> value) {
        this.closeListener = value;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    //endregion
}
