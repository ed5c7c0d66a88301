/*
 * A pooled byte buffer that counts its uses and can hand its backing array back. The constructor
 * runs compact, which adds one to the counter; release takes one away. asBuffer registers this
 * buffer with the owner passed to the constructor. detachBytes returns the raw array and clears
 * the data, after which compact throws.
 */
package media.icelink;

class ManagedDataBuffer extends DataBuffer2 {

    private ContextProvider owner;
    private AtomicCounter stateTracker;

    public ManagedDataBuffer(ContextProvider owner, byte[] data, int length, boolean sensitiveData) {
        super(data, 0, length, sensitiveData);
        this.owner = owner;
        this.stateTracker = new AtomicCounter();
        // Counts the first use; this succeeds because data was just set.
        this.compact();
    }

    public int release() {
        // Returns the value given by the counter's decrement.
        return this.stateTracker.decrement();
    }

    public byte[] detachBytes() {
        byte[] result = super.getRawData();
        super.setData(null);
        return result;
    }

    @Override
    public DataBuffer2 slice(int index, int length) {
        return super.slice(index, length);
    }

    @Override
    public DataBuffer2 asBuffer() {
        this.owner.register(this);
        return this;
    }

    @Override
    public DataBuffer2 compact() {
        // Blocks reuse after detachBytes has cleared the data.
        if (super.getRawData() == null) {
            throw new RuntimeException(new Exception("DataBuffer already invalidated."));
        }
        else {
            this.stateTracker.increment();
            return this;
        }
    }

    @Override
    public boolean isPooled() {
        return true;
    }
}
