/*
 * Generates AES counter-mode keystream. An AES cipher in ECB mode with no padding, set up once
 * from the key, encrypts successive 16-byte counter blocks and writes each result into the
 * keystream buffer.
 */
package media.icelink;

public class AesCounterCipher {
    private javax.crypto.Cipher cipher;

    public AesCounterCipher(final DataBuffer2 inputKey) {
        try {
            cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(inputKey.getBuffer(), inputKey.getOffset(), inputKey.getLength(), "AES"));
        } catch (Exception ex) {
            throw new java.lang.RuntimeException(ex);
        }
    }

    // --- methods ---

    private static void incrementCounter(final byte[] counter) {
        int lastByteValue = ByteUtils.unsignedByteToInt(counter[15]);

        // Only the last two bytes act as the counter. 0x00FF becomes 0x0100, and 0xFFFF wraps to
        // 0x0000 while bytes 0 to 13 stay unchanged.
        if (lastByteValue == 255) {
            counter[15] = (byte)0;
            int secondLastByteValue = ByteUtils.unsignedByteToInt(counter[14]);

            if (secondLastByteValue == 255) {
                counter[14] = (byte)0;
            } else {
                secondLastByteValue++;
                counter[14] = (byte)secondLastByteValue;
            }
        } else {
            lastByteValue++;
            counter[15] = (byte)lastByteValue;
        }
    }

    public boolean generateKeystream(DataBuffer2 keystream, final int blockCount, final byte[] initialCounter) {
        int outIndex = 0;

        // blockCount is consumed 16 at a time, so 32 gives two blocks and 17 also gives two. The
        // caller's counter array is advanced in place. A cipher failure returns false, with
        // earlier blocks already written.
        for (int processed = 0; processed < blockCount; processed += 16) {
            try {
                cipher.update(initialCounter, 0, 16, keystream.getBuffer(), keystream.getOffset() + outIndex);
            } catch (Exception ex) {
                return false;
            }

            outIndex += 16;
            incrementCounter(initialCounter);
        }

        return true;
    }

    public void dispose() {

    }
}
