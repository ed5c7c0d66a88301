/*
 * Produces AES counter-mode keystreams for SRTP payloads and SRTP session keys from a 16-byte key
 * and a 14-byte salt. The constructor zero-pads the salt to 16 bytes and keeps one
 * AesCounterCipher for payload work. transformPayload builds an IV from the padded salt, the SSRC
 * and the packet index, generates a keystream and XORs the payload into it. deriveKey builds its
 * own IV from a label and uses a short-lived cipher. The IV and work buffer are reused from call
 * to call.
 */
package media.icelink;

class SrtpAesCmCipher
{
    private DataBuffer2 key;
    private DataBuffer2 salt;
    private byte[] paddedSalt;
    private byte[] counter;
    private byte[] iv;
    private AesCounterCipher aes;
    private DataBuffer2 workBuffer;

    /**
     * Throws unless the key is exactly 16 bytes and the salt exactly 14. workBufferSize should be
     * at least the largest rounded-up payload length handled without allocation.
     */
    public SrtpAesCmCipher(DataBuffer2 key, DataBuffer2 salt, int workBufferSize)
    {
        if (key.getLength() != 16)
        {
            throw new RuntimeException(new Exception("Invalid key length."));
        }

        if (salt.getLength() != 14)
        {
            throw new RuntimeException(new Exception("Invalid salt length."));
        }

        this.key = key;
        this.salt = salt;

        this.aes = new AesCounterCipher(key);
        this.paddedSalt = new byte[16];
        this.counter = new byte[4];
        this.workBuffer = DataBuffer2.allocate(workBufferSize);

        // Bytes 14 and 15 of paddedSalt stay zero, which makes the last two IV bytes zero on every
        // payload call.
        for (int i = 0; i < ArrayLengths.byteArrayLength(this.paddedSalt); i++)
        {
            this.paddedSalt[i] = 0x00;
        }

        for (int i = 0; i < this.salt.getLength(); i++)
        {
            this.paddedSalt[i] = (byte)this.salt.readUnsignedByte(i);
        }
    }

    /**
     * After dispose the payload cipher is null, so transformPayload can no longer run. deriveKey
     * still works because it creates its own cipher.
     */
    public void dispose()
    {
        if (this.aes != null)
        {
            aes.dispose();
            this.aes = null;
        }
    }

    /**
     * Encryption and decryption both run the same non-allocating transform, because XOR with the
     * same keystream undoes itself. Their results live in workBuffer and are overwritten by the
     * next such call.
     */
    public DataBuffer2 encrypt(DataBuffer2 payload, long ssrc, long index)
    {
        return transform(payload, ssrc, index, false);
    }

    public DataBuffer2 transform(DataBuffer2 payload, long ssrc, long index, boolean allocate)
    {
        return transformPayload(payload, ssrc, index, allocate);
    }

    public DataBuffer2 decrypt(DataBuffer2 payload, long ssrc, long index)
    {
        return transformPayload(payload, ssrc, index, false);
    }

    public DataBuffer2 transformPayload(DataBuffer2 payload, long ssrc, long index, boolean allocate)
    {
        // IV bytes 0 to 7, salt and salt XOR SSRC, are computed only on the first call. Later
        // calls keep them and rewrite bytes 8 to 15 only.
        if (this.iv == null)
        {
            this.iv = new byte[16];

            for (int i = 0; i < 4; i++)
            {
                this.iv[i] = this.paddedSalt[i];
            }

            int pos = 4;
            BitSerializer.writeUInt32At(ssrc, false, this.counter, 0);

            for (int i = 0; i < ArrayLengths.byteArrayLength(this.counter); i++)
            {
                this.iv[pos] = (byte)(this.paddedSalt[pos] ^ this.counter[i]);
                pos++;
            }

        }

        // Bytes 8 to 13 are the salt XORed with the low 48 bits of index, highest byte first. For
        // index 0x010203, bytes 11 to 13 become salt^0x01, salt^0x02 and salt^0x03, and bytes 8 to
        // 10 stay equal to the salt.
        this.iv[8] = (byte)(this.paddedSalt[8] ^ ByteUtils.unsignedShiftRightLong(index & 0xff0000000000L, 40));
        this.iv[9] = (byte)(this.paddedSalt[9] ^ ByteUtils.unsignedShiftRightLong(index & 0xff00000000L, 32));
        this.iv[10] = (byte)(this.paddedSalt[10] ^ ByteUtils.unsignedShiftRightLong(index & 0xff000000L, 24));
        this.iv[11] = (byte)(this.paddedSalt[11] ^ ByteUtils.unsignedShiftRightLong(index & 0xff0000L, 16));
        this.iv[12] = (byte)(this.paddedSalt[12] ^ ByteUtils.unsignedShiftRightLong(index & 0xff00L, 8));
        this.iv[13] = (byte)(this.paddedSalt[13] ^ ByteUtils.unsignedShiftRightLong(index & 0xffL, 0));
        this.iv[14] = this.paddedSalt[14];
        this.iv[15] = this.paddedSalt[15];

        // Rounds the payload length up to whole 16-byte AES blocks, so 20 bytes becomes 32 and 32
        // stays 32.
        int length = (int)(payload.getLength() / 16);
        length *= 16;
        if (length < payload.getLength())
        {
            length += 16;
        }

        DataBuffer2 keystream;

        // With allocate set, each call gets its own buffer from the context provider; otherwise
        // the result aliases workBuffer.
        if (allocate)
        {
            keystream = ContextProvider.getInstance().allocate(length);
        }
        else
        {
            keystream = this.workBuffer;
        }

        if (aes.generateKeystream(keystream, length, this.iv))
        {
            // XOR the payload into the keystream slice (unaligned)
            DataBuffer2 result = keystream.slice(0, payload.getLength());
            // The output is the keystream slice with the payload XORed into it, so the payload
            // buffer itself is left unchanged.
            byte[] payloadBuf = result.getBuffer();
            int payloadOffset = result.getOffset();
            byte[] keystreamBuf = payload.getBuffer();
            int keystreamOffset = payload.getOffset();
            for (int i = 0; i < result.getLength(); i++)
            {
                payloadBuf[payloadOffset++] ^= keystreamBuf[keystreamOffset++];
            }

            return result;
        }
        else
        {
            // A failed keystream generation yields an empty buffer rather than an exception.
            return DataBuffer2.createEmpty();
        }
    }

    public DataBuffer2 deriveKey(byte label, int length)
    {
        byte[] s = new byte[16];
        for (int i = 0; i < ArrayLengths.byteArrayLength(s); i++)
        {
            s[i] = 0x00;
        }
        // After the XOR with the padded salt, the label affects only IV byte 7.
        s[7] = label;
        byte[] iv = new byte[16];
        for (int i = 0; i < ArrayLengths.byteArrayLength(iv); i++)
        {
            iv[i] = (byte)(this.paddedSalt[i] ^ s[i]);
        }
        int keystreamLength = (int)(length / 16);
        keystreamLength *= 16;
        if (keystreamLength < length)
        {
            keystreamLength += 16;
        }
        // As in transformPayload, the keystream is rounded up to whole blocks and then sliced
        // back, so a 14-byte request generates 16 bytes.
        DataBuffer2 keystream = DataBuffer2.allocate(keystreamLength);
        AesCounterCipher aes = null;
        try
        {
            aes = new AesCounterCipher(this.key);
        }
        catch (Exception ex)
        {
            return DataBuffer2.createEmpty();
        }

        try
        {
            if (!aes.generateKeystream(keystream, keystreamLength, iv))
            {
                return DataBuffer2.createEmpty();
            }
        }
        finally
        {
            // The temporary cipher is disposed once it exists, including on the early empty
            // return.
            aes.dispose();
        }

        DataBuffer2 result = keystream.slice(0, length);
        return result;
    }
}
