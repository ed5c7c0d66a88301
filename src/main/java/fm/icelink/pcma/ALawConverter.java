package fm.icelink.pcma;

/**
 * G.711 A-law companding of 16-bit linear samples (ITU-T G.711, 13-bit magnitude, even bits
 * inverted).
 */
public final class ALawConverter {
    private ALawConverter() {
    }

    /**
     * Compresses one 16-bit sample (signed, or its unsigned 16-bit reading) to an 8-bit code.
     */
    public static int encode(int sample) {
        int pcm = ((short) sample) >> 3;
        int sign;
        if (pcm >= 0) {
            sign = 0x80;
        } else {
            sign = 0x00;
            pcm = -pcm - 1;
        }
        int segment = 0;
        while (segment < 8 && pcm > (0x20 << segment) - 1) {
            segment++;
        }
        int code;
        if (segment >= 8) {
            code = 0x7F;
        } else if (segment < 2) {
            code = pcm >> 1;
        } else {
            code = (segment << 4) | ((pcm >> segment) & 0x0F);
        }
        return (code | sign) ^ 0x55;
    }

    /**
     * Expands one 8-bit code to a signed 16-bit sample.
     */
    public static int decode(int code) {
        int a = (code & 0xFF) ^ 0x55;
        int segment = (a >> 4) & 0x07;
        int t = (a & 0x0F) << 4;
        if (segment == 0) {
            t += 8;
        } else if (segment == 1) {
            t += 0x108;
        } else {
            t = (t + 0x108) << (segment - 1);
        }
        return (a & 0x80) != 0 ? t : -t;
    }
}
