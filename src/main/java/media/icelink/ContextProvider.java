package media.icelink;

/**
 * Hands out the data buffers that the codecs, STUN and SRTP write into. Each buffer is a
 * {@link ManagedDataBuffer}: pooled, so it can't grow, and counted through compact/release.
 */
public class ContextProvider {

    private static final ContextProvider instance = new ContextProvider();

    public static ContextProvider getInstance() {
        return instance;
    }

    /**
     * Takes a buffer of the given size in network byte order.
     */
    public DataBuffer2 take(int size) {
        return this.take(size, false);
    }

    /**
     * Takes a buffer of the given size.
     *
     * @param littleEndian Whether the buffer reads and writes its integers little-endian.
     */
    public DataBuffer2 take(int size, boolean littleEndian) {
        return new ManagedDataBuffer(this, new byte[size], size, littleEndian);
    }

    public DataBuffer2 allocate(int size) {
        return this.take(size);
    }

    public DataBuffer2 createBuffer(int size, boolean littleEndian) {
        return this.take(size, littleEndian);
    }

    /**
     * Called by a buffer of this provider when it is handed on as a plain buffer. The arrays are
     * not reused, so there is nothing to track.
     */
    public void register(ManagedDataBuffer buffer) {
    }
}
