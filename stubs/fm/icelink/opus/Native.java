package fm.icelink.opus;

/**
 * Stand-in for the JNI bridge to libopus, which has no library here. It compresses nothing: each
 * packet is the Opus table-of-contents byte for one CELT full-band 20 ms frame (config 31, with
 * the stereo flag for two channels) followed by the PCM as it came.
 */
class Native
{
    private final int clockRate;
    private final int channels;

    Native(int clockRate, int channels)
    {
        this.clockRate = clockRate;
        this.channels = channels;
    }

    byte[] encode(byte[] pcm)
    {
        if (pcm == null || pcm.length == 0)
        {
            return null;
        }
        byte[] packet = new byte[pcm.length + 1];
        packet[0] = (byte) ((31 << 3) | (channels == 2 ? 0x04 : 0));
        System.arraycopy(pcm, 0, packet, 1, pcm.length);
        return packet;
    }
}
