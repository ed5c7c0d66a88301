package media.icelink;

/**
 * What the remote side offered for authenticated chunks in its INIT ACK: whether it is on, the
 * address value, the HMAC algorithms and the list of chunk types.
 */
class TransportConfig {

    private boolean enabled;
    private byte[] ipAddress;
    private int[] hmacAlgorithms;
    private byte[] chunkList;

    public TransportConfig(boolean enabled, byte[] ipAddress, int[] hmacAlgorithms, byte[] chunkList) {
        this.enabled = enabled;
        this.ipAddress = ipAddress;
        this.hmacAlgorithms = hmacAlgorithms;
        this.chunkList = chunkList;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(byte[] value) {
        ipAddress = value;
    }

    public int[] getHmacAlgorithms() {
        return hmacAlgorithms;
    }

    public void setHmacAlgorithms(int[] value) {
        hmacAlgorithms = value;
    }

    public byte[] getChunkList() {
        return chunkList;
    }

    public void setChunkList(byte[] value) {
        chunkList = value;
    }
}
