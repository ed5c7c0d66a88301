package fm.icelink.pcmu;

/**
 * G.711 mu-law companding of 16-bit linear samples (ITU-T G.711, 14-bit magnitude with bias 132).
 */
public final class MuLawConverter {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private MuLawConverter() {
    }

    /**
     * Compresses one 16-bit sample (signed, or its unsigned 16-bit reading) to an 8-bit code.
     */
    public static int encode(int sample) {
        int pcm = (short) sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > CLIP) {
            pcm = CLIP;
        }
        pcm += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return ~(sign | (exponent << 4) | mantissa) & 0xFF;
    }

    /**
     * Expands one 8-bit code to a signed 16-bit sample.
     */
    public static int decode(int code) {
        int u = ~code & 0xFF;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        int magnitude = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }
}
