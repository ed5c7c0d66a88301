package media.icelink;

/**
 * Buffer sizes.
 */
class BufferSizes {

    /**
     * The size of a socket read buffer: the largest UDP datagram fits.
     */
    public static int getReadBufferSize() {
        return 65536;
    }
}
