/*
 * Protects and unprotects RTP and RTCP packets. The constructor derives outgoing cipher and
 * HMAC-SHA1 keys from the first key/salt pair and incoming keys from the second. The encrypt
 * methods transform the payload, authenticate it together with a 4-byte index and append a
 * truncated tag; the decrypt methods check that tag before transforming. Rollover counters and
 * last-seen sequence numbers are updated by the estimate methods as they run. Each operation
 * raises a volatile busy flag, and close waits for all flags to drop before disposing the ciphers.
 */
package media.icelink;

class SrtpTransform
{
    private static ILogger log = Log.getLoggerFor(SrtpTransform.class);

    /**
     * Label bytes given to deriveKey, so each derived key or salt comes from its own label under
     * the same initial cipher.
     */
    private static byte rtpEncryptionLabel = 0x00;
    private static byte rtpAuthLabel = 0x01;
    private static byte rtpSaltLabel = 0x02;
    private static byte rtcpEncryptionLabel = 0x03;
    private static byte rtcpAuthLabel = 0x04;
    private static byte rtcpSaltLabel = 0x05;
    
    /**
     * Set only when the constructor gets a null profile name; the encrypt and decrypt methods then
     * pass data through, and close returns at once.
     */
    private boolean disabled;
    /**
     * Starts at -1 and is only stored and returned by the replay-window accessors.
     */
    private long replayWindow;
    /**
     * rtp* is advanced by estimateRtpIndex for incoming RTP; rtcp* is advanced by
     * estimateRtcpIndex, which only encryptRtp calls, for outgoing RTP.
     */
    private long rtcpRolloverCounter;
    private long rtpRolloverCounter;
    /**
     * A value of -1 means no sequence number has been seen yet; the first estimate call then
     * adopts the incoming number unchanged.
     */
    private int rtcpLastSequence;
    private int rtpLastSequence;
    /**
     * Outgoing RTCP index, handed out and advanced by nextRtcpIndex once per non-empty enabled
     * encryptRtcp call.
     */
    private int rtcpIndex;
    /**
     * The busy flags are volatile so that a thread in close sees each operation set and clear
     * them.
     */
    private volatile boolean closed;
    private volatile boolean encryptingRtp;
    private volatile boolean encryptingRtcp;
    private volatile boolean decryptingRtp;
    private volatile boolean decryptingRtcp;
    /**
     * These stay null unless the profile matches one of the two names tested in the first if. With
     * a null cipher the payload is sent or returned untransformed but is still authenticated.
     */
    private SrtpAesCmCipher rtpEncryptor;
    private SrtpAesCmCipher rtcpEncryptor;
    private SrtpAesCmCipher rtpDecryptor;
    private SrtpAesCmCipher rtcpDecryptor;
    private HmacAlgorithm rtpEncryptAuth;
    private HmacAlgorithm rtcpEncryptAuth;
    private HmacAlgorithm rtpDecryptAuth;
    private HmacAlgorithm rtcpDecryptAuth;
    /**
     * RTP tag bytes: 4 for the two 32-bit profiles, otherwise 10. RTCP always uses 10.
     */
    private int authTagLength;
    private int rtcpAuthTagLength;
	
	/**
	 * key is a profile name compared with Asn1Utils.isSameName. value and value2 key the outgoing
	 * side, and value3 and value4 the incoming side.
	 */
	public SrtpTransform(String key, DataBuffer2 value, DataBuffer2 value2, DataBuffer2 value3, DataBuffer2 value4)
    {
        CommonUtils.generateUuid();
		
		this.replayWindow = -1;
		
		this.rtcpRolloverCounter = 0;
		this.rtpRolloverCounter = 0;
		
		this.rtcpLastSequence = -1;
		this.rtpLastSequence = -1;
		
		this.rtcpIndex = 0;
		
		this.closed = false;
		this.encryptingRtp = false;
		this.encryptingRtcp = false;
		this.decryptingRtp = false;
		this.decryptingRtcp = false;
		
		if (key == null)
		{
			this.setDisabled(true);
		}
		else
		{
			// Construct inital ciphers
			
			SrtpAesCmCipher rtpInitialCipher = new SrtpAesCmCipher(value, value2, 0);
			// Both initial ciphers take 0 as their third argument and serve only as derivation
			// sources; they are disposed at the end of the constructor.
			SrtpAesCmCipher rtcpInitialCipher = new SrtpAesCmCipher(value3, value4, 0);

			// Construct encryption/decryption ciphers
			
			// AES_CM_128_HMAC_SHA1_80 and AES_CM_128_HMAC_SHA1_32
			if (Asn1Utils.isSameName(key, SrtpProfiles.getAes128CmSha132Name()) || Asn1Utils.isSameName(key, SrtpProfiles.getAes128CmSha180Name()))
		    {
		        // The outgoing RTP and RTCP ciphers come from the first initial cipher, each with
		        // a 16-byte key and 14-byte salt. The decryptors below repeat this with the second
		        // initial cipher.
		        DataBuffer2 rtpDerivedEncKey = rtpInitialCipher.deriveKey(rtpEncryptionLabel, 16);
                DataBuffer2 rtpDerivedEncSalt = rtpInitialCipher.deriveKey(rtpSaltLabel, 14);
                this.rtpEncryptor = new SrtpAesCmCipher(rtpDerivedEncKey, rtpDerivedEncSalt, 2048);

                DataBuffer2 rtcpDerivedEncKey = rtpInitialCipher.deriveKey(rtcpEncryptionLabel, 16);
                DataBuffer2 rtcpDerivedEncSalt = rtpInitialCipher.deriveKey(rtcpSaltLabel, 14);
                this.rtcpEncryptor = new SrtpAesCmCipher(rtcpDerivedEncKey, rtcpDerivedEncSalt, 2048);

                DataBuffer2 rtpDerivedDecKey = rtcpInitialCipher.deriveKey(rtpEncryptionLabel, 16);
                DataBuffer2 rtpDerivedDecSalt = rtcpInitialCipher.deriveKey(rtpSaltLabel, 14);
                this.rtpDecryptor = new SrtpAesCmCipher(rtpDerivedDecKey, rtpDerivedDecSalt, 2048);

                DataBuffer2 rtcpDerivedDecKey = rtcpInitialCipher.deriveKey(rtcpEncryptionLabel, 16);
                DataBuffer2 rtcpDerivedDecSalt = rtcpInitialCipher.deriveKey(rtcpSaltLabel, 14);
                this.rtcpDecryptor = new SrtpAesCmCipher(rtcpDerivedDecKey, rtcpDerivedDecSalt, 2048);
            }

            // Construct encryption/decryption authentication algorithms
            DataBuffer2 rtpDerivedEncAuthKey = rtpInitialCipher.deriveKey(rtpAuthLabel, 20);
            // The 20-byte auth keys are derived whatever the profile, so profiles without ciphers
            // still tag and verify packets.
            this.rtpEncryptAuth = new HmacAlgorithm(MacAlgorithm.HmacSha1, rtpDerivedEncAuthKey);

            DataBuffer2 rtcpDerivedEncAuthKey = rtpInitialCipher.deriveKey(rtcpAuthLabel, 20);
            this.rtcpEncryptAuth = new HmacAlgorithm(MacAlgorithm.HmacSha1, rtcpDerivedEncAuthKey);

            DataBuffer2 rtpDerivedDecAuthKey = rtcpInitialCipher.deriveKey(rtpAuthLabel, 20);
            this.rtpDecryptAuth = new HmacAlgorithm(MacAlgorithm.HmacSha1, rtpDerivedDecAuthKey);

            DataBuffer2 rtcpDerivedDecAuthKey = rtcpInitialCipher.deriveKey(rtcpAuthLabel, 20);
            this.rtcpDecryptAuth = new HmacAlgorithm(MacAlgorithm.HmacSha1, rtcpDerivedDecAuthKey);

            // Construct auth tag length
            // 32-bit tag profiles
            if (Asn1Utils.isSameName(key, SrtpProfiles.getAes128CmSha132Name()) || Asn1Utils.isSameName(key, SrtpProfiles.getNullSha132Name()))
            {
                this.authTagLength = 4; // bytes
            }
	        // all other profiles
	        else
            {
                this.authTagLength = 10; // bytes
            }

            this.rtcpAuthTagLength = 10; // bytes

            // Disposed only after every derivation above, since all session keys come from these
            // two ciphers.
            rtcpInitialCipher.dispose();
            rtpInitialCipher.dispose();
        }
    }

    /**
     * Post-increment: the first encrypted RTCP packet gets index 0, the next 1, and so on.
     */
    private int nextRtcpIndex()
    {
		return this.rtcpIndex++;
    }

    /**
     * Writes index into the 4 bytes at packetToAuthLength, computes the MAC with the incoming RTP
     * key and compares its first authTagLength bytes with packetTag; a null MAC fails. decryptRtp
     * passes a rollover counter here, not the full index, and may call this twice per packet, each
     * call overwriting the same 4 bytes.
     */
    private boolean verifyAuthTag(DataBuffer2 packetTag, DataBuffer2 packetToAuth, long index, int authTagLength, int packetToAuthLength)
    {
        packetToAuth.writeLongAt(index, packetToAuthLength);

        DataBuffer2 sourceTag = this.rtpDecryptAuth.computeMac(packetToAuth);
        if (sourceTag == null)
        {
            return false;
        }

         try
         {
             DataBuffer2 actualSourceTag = sourceTag.slice(0, authTagLength);
             if (ByteUtils.regionEquals(packetTag.getBuffer(), packetTag.getOffset(), actualSourceTag.getBuffer(), actualSourceTag.getOffset(), authTagLength))
             {
                 return true;
             }
             else
             {
                 return false;
             }
        }
        finally
        {
            sourceTag.asBuffer();
        }
    }
	
	private void setDisabled(boolean value)
	{
	    this.disabled = value;
	}

	/**
	 * Expects the 8-byte header and body, then a 4-byte index carrying a marker bit, then the tag.
	 * Example with a 10-byte tag and a 54-byte packet: rtcpLength is 40, the index sits at 40..43,
	 * and the MAC over bytes 0..43 is compared with bytes 44..53.
	 */
	public DataBuffer[] decryptRtcp(DataBuffer2 packet)
    {
        if (this.isDisabled())
        {
            return DataBuffer.fromBuffer(packet);
        }
        
        if (this.closed) return null;
        
		this.decryptingRtcp = true;
		
		DataBuffer2 sourceTag = null;
		
		try
		{
            // Second check after raising the flag: close sets closed before polling the flags, so
            // either this call sees closed or close waits for it.
            if (this.closed) return null;
            // The shortest accepted packet is a header, an index and a tag with an empty body: 22
            // bytes when the tag is 10 bytes.
            if (packet.getLength() < 8 + 4 + this.rtcpAuthTagLength) return null;

            int rtcpLength = packet.getLength() - 4 - this.rtcpAuthTagLength;

            DataBuffer2 packetTag = packet.slice(rtcpLength + 4);
            DataBuffer2 packetToAuth = packet.slice(0, rtcpLength + 4);

            sourceTag = this.rtcpDecryptAuth.computeMac(packetToAuth);

            DataBuffer2 actualSourceTag = sourceTag.slice(0, this.rtcpAuthTagLength);

            if (!ByteUtils.regionEquals(packetTag.getBuffer(), packetTag.getOffset(), actualSourceTag.getBuffer(), actualSourceTag.getOffset(), this.rtcpAuthTagLength))
            {
                log.error(Strings.format("Could not decrypt RTCP. Auth check failed. Packet Header: {0}; Packet: {1}", packet.slice(0, 8).asString(), packet.asString()));
                return null;
            }

            long ssrc = packet.readLongAt(4);
            // The marker bit is cleared only after the tag check, because it was part of the
            // authenticated bytes. It is cleared in the packet itself before the index is read.
            packet.putBitAt(false, rtcpLength, 0);
            long index = packet.readLongAt(rtcpLength);

            DataBuffer2 packetBody = packet.slice(8, rtcpLength - 8);
            
            if (this.rtcpDecryptor != null)
            {
                // The incoming body is transformed by the cipher's encrypt call and copied back
                // from offset 8. With no decryptor the body stays as received.
                DataBuffer2 packetBodyTransformed = this.rtcpDecryptor.encrypt(packetBody, ssrc, index);
                packet.copyFrom(packetBodyTransformed, 8);
            }

            DataBuffer[] packetBuffers = DataBuffer.fromBuffer(packet.slice(0, rtcpLength));

            return packetBuffers;  
        }
        catch (Exception ex)
        {
            log.debugException("Could not decrypt RTCP packet.", ex);
            return null;
        }
        finally
        {
            this.decryptingRtcp = false;
            
    		if (sourceTag != null) { sourceTag.asBuffer(); }
        }
    }
	
	/**
	 * Parses the header if none is given and checks the tag using the rollover counter estimated
	 * from the sequence number. On a mismatch it retries once with that counter minus or plus one
	 * before giving up. The estimate advances the incoming sequence state even when the tag later
	 * fails. A disabled transform returns the bytes after the header untouched.
	 */
	public BufferedPayload decryptRtp(DataBuffer2 ipBuffer, RtpHeader header)
    {
		if (header == null)
		{
		    header = RtpHeader.parse(ipBuffer);
		}
		
		if (header == null)
		{
		    return null;
		}
		
		int headerLength = header.getSize();
        int mediaLength = ipBuffer.getLength() - headerLength;

        if (this.isDisabled())
        {
            return new BufferedPayload(header, ipBuffer.slice(headerLength, mediaLength));
        }
        
        if (this.closed) return null;
        
		this.decryptingRtp = true;
		
		DataBuffer2 sourceTagArray = null;

        try
        {
            if (this.closed) return null;
            // Rejects packets shorter than the fixed header plus the tag. A payload no longer than
            // the tag leaves rtpBufferNoTag null.
            if (ipBuffer.getLength() < RtpHeader.getFixedHeaderLength() + this.authTagLength) return null;

            // Example: a 100-byte packet with a 12-byte header and a 10-byte tag gives
            // trailerIndex 90 and a 78-byte payload at offset 12.
            int trailerIndex = ipBuffer.getLength() - this.authTagLength;
            int payloadNoTagIndex = mediaLength - this.authTagLength;
            DataBuffer2 rtpBufferNoTag = null;
            if (payloadNoTagIndex > 0) rtpBufferNoTag = ipBuffer.slice(headerLength, payloadNoTagIndex);
            sourceTagArray = ContextProvider.getInstance().allocate(this.authTagLength);

            // The received tag is copied out first, because packetToAuth extends 4 bytes into the
            // tag region and writeLongAt is given that offset.
            sourceTagArray.copyFrom(ipBuffer.slice(trailerIndex), 0);

            LongHolder rolloverCounterBoxed = new LongHolder(0);
            long index = this.estimateRtpIndex(header.getSequenceNumber(), rolloverCounterBoxed);
            long decryptedRolloverCounter = rolloverCounterBoxed.getValue();

            // The authenticated region runs to trailerIndex + 4, so the counter overwrites the
            // first 4 received tag bytes, which were already copied out.
            DataBuffer2 packetToAuth = ipBuffer.slice(0, trailerIndex + 4);
            if (verifyAuthTag(sourceTagArray, packetToAuth, decryptedRolloverCounter, this.authTagLength, trailerIndex))
            {
                // The transform takes the full index (counter shifted left 16 plus the sequence
                // number); with no decryptor the payload is returned unchanged.
                DataBuffer2 decryptedBuffer = this.rtpDecryptor == null ? rtpBufferNoTag : this.rtpDecryptor.transform(rtpBufferNoTag, header.getSsrc(), index, true);
                BufferedPayload rtpPacket = new BufferedPayload(header, decryptedBuffer);
                return rtpPacket;
            }
            else
            {
                // A low-half sequence number with a nonzero counter suggests the previous cycle,
                // so counter minus one is tried; otherwise counter plus one is tried.
                if (header.getSequenceNumber() < 32768 && decryptedRolloverCounter > 0)
                {
                    // This packet has failed decryption. This might mean the rollover
                    // counter was incremented incorrectly. Try to decrypt with a decremented
                    // rollover counter.

                    if (verifyAuthTag(sourceTagArray, packetToAuth, decryptedRolloverCounter - 1, this.authTagLength, trailerIndex))
                    {
                        // The recovered payload uses the index from the first estimate, and no
                        // counter state changes.
                        DataBuffer2 decryptedBuffer = this.rtpDecryptor == null ? rtpBufferNoTag : this.rtpDecryptor.transform(rtpBufferNoTag, header.getSsrc(), index, true);
                        BufferedPayload rtpPacket = new BufferedPayload(header, decryptedBuffer);
                        if (log.isInfoEnabled())
                        {
                            log.logTrace(Strings.formatMessage("Recovered RTP packet after failed decryption. Original auth check failed for sequence number {0}. Packet Header: {1}; Payload Type: {2}; Tag: {3}", IntegerFormatter.format(header.getSequenceNumber()), ipBuffer.slice(0, 12).asString(), IntegerFormatter.format(header.getPayloadType()), LongStrings.toText(sourceTagArray.readLongAt(0))));
                        }
                        return rtpPacket;
                    }
                    else
                    {
                        log.error(Strings.formatMessage("Could not decrypt RTP. Auth check failed for sequence number {0}. Packet Header: {1}; Payload Type: {2}; Tag: {3}; Packet: {4}", IntegerFormatter.format(header.getSequenceNumber()), ipBuffer.slice(0, 12).asString(), IntegerFormatter.format(header.getPayloadType()), LongStrings.toText(sourceTagArray.readLongAt(0)), ipBuffer.asString()));
                        return null;
                    }
                }
                else
                {
                    // This packet has failed decryption. This might mean the rollover
                    // counter was incremented incorrectly. Try to decrypt with an incremented
                    // rollover counter.
                
                    if (verifyAuthTag(sourceTagArray, packetToAuth, decryptedRolloverCounter + 1, this.authTagLength, trailerIndex))
                    {
                        // In the upper half the packet is accepted with the original index, and
                        // the stored counter is left alone.
                        if (header.getSequenceNumber() >= 32768)
                        {
                            DataBuffer2 decryptedBuffer = this.rtpDecryptor == null ? rtpBufferNoTag : this.rtpDecryptor.transform(rtpBufferNoTag, header.getSsrc(), index, true);
                            BufferedPayload rtpPacket = new BufferedPayload(header, decryptedBuffer);
                            if (log.isInfoEnabled())
                            {
                                log.logTrace(Strings.formatMessage("Recovered RTP packet after failed decryption due to chrome bug. Original auth check failed for sequence number {0}. Packet Header: {1}; Payload Type: {2}; Tag: {3}", IntegerFormatter.format(header.getSequenceNumber()), ipBuffer.slice(0, 12).asString(), IntegerFormatter.format(header.getPayloadType()), LongStrings.toText(sourceTagArray.readLongAt(0))));
                            }
                            return rtpPacket;
                        }
                        else
                        {
                            // In the lower half the stored counter is bumped and the index is
                            // re-estimated against it for the transform; the counter output of
                            // that estimate is discarded.
                            this.rtpRolloverCounter++;
                            LongHolder dummyRolloverCounterBoxed = new LongHolder(decryptedRolloverCounter);

                            long dummyIndex = this.estimateRtpIndex(header.getSequenceNumber(), dummyRolloverCounterBoxed);
                            dummyRolloverCounterBoxed.getValue();

                            return new BufferedPayload(header, this.rtpDecryptor == null ? rtpBufferNoTag : this.rtpDecryptor.transform(rtpBufferNoTag, header.getSsrc(), dummyIndex, true));
                        }
                    }
                    else
                    {
                        log.error(Strings.formatMessage("Could not decrypt RTP. Auth check failed for sequence number {0}. Packet Header: {1}; Payload Type: {2}; Tag: {3}; Packet: {4}", IntegerFormatter.format(header.getSequenceNumber()), ipBuffer.slice(0, 12).asString(), IntegerFormatter.format(header.getPayloadType()), LongStrings.toText(sourceTagArray.readLongAt(0)), ipBuffer.asString()));
                        return null;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            log.debugException("Could not decrypt RTP packet.", ex);
            return null;
        }
        finally
        {
    		if (sourceTagArray != null) { sourceTagArray.asBuffer(); }
            
            this.decryptingRtp = false;
        }
    }
	
	/**
	 * Marks the transform closed so new calls return null. It then polls, sleeping 10 between
	 * checks, until no busy flag is set, and only after that disposes and clears the four ciphers.
	 */
	public void close()
    {
	    if (this.isDisabled()) return;
	    
		this.closed = true;

        // Wait for in-flight encrypt and decrypt tasks
        while (this.encryptingRtp || this.encryptingRtcp || this.decryptingRtp || this.decryptingRtcp)
        {
            BackgroundWorker.sleep(10);
        }

        if (this.rtpEncryptor != null)
        {
            this.rtpEncryptor.dispose();
            this.rtpEncryptor = null;
        }
        
        if (this.rtcpEncryptor != null)
        {
            this.rtcpEncryptor.dispose();
            this.rtcpEncryptor = null;
        }
        
        if (this.rtpDecryptor != null)
        {
            this.rtpDecryptor.dispose();
            this.rtpDecryptor = null;
        }
        
        if (this.rtcpDecryptor != null)
        {
            this.rtcpDecryptor.dispose();
            this.rtcpDecryptor = null;
        }
    }
	
	/**
	 * Joins the compound packets into the first buffer, which is grown and returned in place. When
	 * enabled, it transforms the body after the 8-byte header, appends the 4-byte index with its
	 * marker bit set, and appends a tag over all of it. Example: 28- and 12-byte packets give
	 * rtcpLength 40, the index at 40..43 and a 10-byte tag at 44..53.
	 */
	public DataBuffer2 encryptRtcp(DataBuffer[] packetBuffers)
    {
        if (this.isDisabled())
        {
            // The disabled path only concatenates: lengths are summed, the first buffer is grown,
            // and each later buffer is copied at the running end offset.
            int packetLength = 0;
            for (DataBuffer packetBuffer : packetBuffers)
            {
                packetLength += packetBuffer.getBuffer().getLength();
            }

            DataBuffer2 packetDataBuffer = packetBuffers[0].getBuffer();
            int packetOffset = packetDataBuffer.getLength();
            packetDataBuffer.ensureCapacity(packetLength);

            for (int compoundPacketDataIndex = 1; compoundPacketDataIndex < ArrayLengths.objectArrayLength(packetBuffers); compoundPacketDataIndex++)
            {
                packetDataBuffer.copyFrom(packetBuffers[compoundPacketDataIndex].getBuffer(), packetOffset);
                packetOffset += packetBuffers[compoundPacketDataIndex].getBuffer().getLength();
            }

            return packetDataBuffer;
        }
        
        if (this.closed) return null;
        
        this.encryptingRtcp = true;
		
		DataBuffer2 authTagSourceArray = null;

        try
        {
            if (this.closed) return null;
            if (packetBuffers == null) return null;

            // An empty array yields an empty buffer without using up an index.
            if ((ArrayLengths.objectArrayLength(packetBuffers) == 0))
            {
                return DataBuffer2.createEmpty();
            }

            int sourceAuthTagLength = this.rtcpAuthTagLength;
            int rtcpLength = 0;
            for (DataBuffer packetBuffer : packetBuffers)
                rtcpLength += packetBuffer.getBuffer().getLength();
            int rtcpLengthWithMki = rtcpLength + 4;

            DataBuffer2 packetDataBuffer = packetBuffers[0].getBuffer();
            int packetOffset = packetDataBuffer.getLength();
            // Capacity covers the joined packets, 4 index bytes and the tag, so the writes past
            // rtcpLength fit.
            packetDataBuffer.ensureCapacity(rtcpLengthWithMki + sourceAuthTagLength);

            for (int compoundPacketDataIndex = 1; compoundPacketDataIndex < ArrayLengths.objectArrayLength(packetBuffers); compoundPacketDataIndex++)
            {
                packetDataBuffer.copyFrom(packetBuffers[compoundPacketDataIndex].getBuffer(), packetOffset);
                packetOffset += packetBuffers[compoundPacketDataIndex].getBuffer().getLength();
            }

            // Increment index
            int index = this.nextRtcpIndex();

            long ssrc = packetDataBuffer.readLongAt(4);
            DataBuffer2 packetData = packetDataBuffer.slice(8, rtcpLength - 8);

            if (this.rtcpEncryptor != null)
            {
                // The outgoing transform is the cipher's decrypt call over bytes 8..rtcpLength,
                // copied back in place.
                DataBuffer2 packetDataTransformed = this.rtcpEncryptor.decrypt(packetData, ssrc, index);
                packetDataBuffer.copyFrom(packetDataTransformed, 8);
            }

            // The index and its marker bit are written before the MAC so both are authenticated;
            // decryptRtcp clears the bit only after checking the tag.
            packetDataBuffer.writeLongAt(index, rtcpLength);
            packetDataBuffer.putBitAt(true, rtcpLength, 0);

            DataBuffer2 packetToAuth = packetDataBuffer.slice(0, rtcpLengthWithMki);
            authTagSourceArray = this.rtcpEncryptAuth.computeMac(packetToAuth);
            packetDataBuffer.copyFrom(authTagSourceArray.slice(0, sourceAuthTagLength), rtcpLengthWithMki);

            return packetDataBuffer;
        }
		catch (Exception ex)
		{
		    log.debugException("Could not encrypt RTCP packet.", ex);
		    return null;
		}
		finally
		{
            this.encryptingRtcp = false;
            
    		if (authTagSourceArray != null) { authTagSourceArray.asBuffer(); }
		}
    }
	
	/**
	 * Builds the header, payload and tag in a fresh buffer. Sequence numbers go through
	 * estimateRtcpIndex, so outgoing RTP keeps its rollover state in the rtcp* fields, apart from
	 * the rtp* fields decryptRtp uses.
	 */
	public DataBuffer2 encryptRtp(RtpHeader header, DataBuffer2 payload)
    {
		if (header == null || payload == null)
		{
			return null;
		}
		
		int headerLength = header.getSize();
        int payloadLength = payload.getLength();
        int rtpPacketLength = headerLength + payloadLength;
		
        if (this.isDisabled())
        {
            DataBuffer2 packetDataBuffer = ContextProvider.getInstance().allocate(rtpPacketLength);
            header.write(packetDataBuffer, 0);
            packetDataBuffer.copyFrom(payload, headerLength);
            return packetDataBuffer;
        }
        
    	if (this.closed) return null;
        
    	this.encryptingRtp = true;
        
		DataBuffer2 authTagSourceArray = null;

        try
        {
            if (this.closed) return null;
            
            int sourceAuthTagLength = this.authTagLength;
            int requiredLength = rtpPacketLength + sourceAuthTagLength;
            DataBuffer2 packetDataBuffer = ContextProvider.getInstance().allocate(requiredLength);

            header.write(packetDataBuffer, 0);

            // index ends up holding the rollover counter, not the full packet index. It stays 0
            // without an encryptor, and it is the value that gets authenticated.
            long index = 0;
            if (this.rtpEncryptor != null)
            {
                LongHolder rolloverCounterBoxed = new LongHolder(0);
                
                long localIndex = this.estimateRtcpIndex(header.getSequenceNumber(), rolloverCounterBoxed);
                index = rolloverCounterBoxed.getValue();

                DataBuffer2 packetDataTransformed = this.rtpEncryptor.decrypt(payload, header.getSsrc(), localIndex);
                packetDataBuffer.copyFrom(packetDataTransformed, headerLength);
            }
            else
            {
                packetDataBuffer.copyFrom(payload, headerLength);
            }

            // The 4 counter bytes are written where the tag will go and included in the MAC, then
            // overwritten by the tag. Example: a 12-byte header and a 100-byte payload put the
            // counter at 112..115 and a 10-byte tag at 112..121 in a 122-byte buffer.
            DataBuffer2 packetToAuth = packetDataBuffer.slice(0, rtpPacketLength + 4);
            packetToAuth.writeLongAt(index, rtpPacketLength);

            authTagSourceArray = this.rtpEncryptAuth.computeMac(packetToAuth);
            packetDataBuffer.copyFrom(authTagSourceArray.slice(0, sourceAuthTagLength), rtpPacketLength);

            return packetDataBuffer;
        }
		catch (Exception ex)
		{
			log.debugException("Could not encrypt RTP packet.", ex);
			return null;
		}
		finally
		{
            this.encryptingRtp = false;
            
    		if (authTagSourceArray != null) { authTagSourceArray.asBuffer(); }
		}
    }
	
	public boolean isDisabled()
	{
	    return this.disabled;
	}
	
	public long getReplayWindow()
    {
        return this.replayWindow;
    }

    /**
     * Uses the incoming RTP estimator, so each call advances the same sequence and rollover state
     * that decryptRtp relies on; the counter output is dropped.
     */
    public long estimatePacketIndex(int sequenceNumber)
    {
        LongHolder boxedRolloverCounter = new LongHolder(0);
        long index = this.estimateRtpIndex(sequenceNumber, boxedRolloverCounter);
        boxedRolloverCounter.getValue();

        return index;
    }
	
    /**
     * Infers the rollover counter from how the sequence number jumps against the last one, writes
     * it to _rolloverCounter, and returns the counter times 65536 plus the sequence number. A
     * backward jump of more than 0x8000 from the upper half starts a new cycle and stores the
     * raised counter. A forward jump of more than 0x8000 from the low half is treated as a late
     * packet and leaves state alone.
     */
    public long estimateRtpIndex(int sequenceNumber, LongHolder _rolloverCounter)
    {
        if (this.rtpLastSequence == -1)
        {
            this.rtpLastSequence = sequenceNumber;
            _rolloverCounter.setValue(this.rtpRolloverCounter);
            return sequenceNumber;
        }

        long rolloverCounter;
        
        if (this.rtpLastSequence < 0x8000)
        {
            // Example: last 10 and incoming 65530 differ by 65520, so with a stored counter of 1
            // the packet lands in cycle 0 at index 65530.
            if (sequenceNumber - this.rtpLastSequence > 0x8000)
            {
                rolloverCounter = (this.rtpRolloverCounter - 1) % 4294967296L;
            }
            else
            {
                rolloverCounter = this.rtpRolloverCounter;
                // Within a cycle the last number only moves forward, so reordered packets do not
                // pull it back.
                this.rtpLastSequence = MathUtils.maxInt(this.rtpLastSequence, sequenceNumber);
            }
        }
        else
        {
            // Example: last 65530 and incoming 5 give 65530 - 32768 = 32762 > 5, so the counter
            // goes from 0 to 1 and the index is 65541.
            if (this.rtpLastSequence - 0x8000 > sequenceNumber)
            {
                rolloverCounter = (this.rtpRolloverCounter + 1) % 4294967296L;
                this.rtpLastSequence = sequenceNumber;
                this.rtpRolloverCounter = rolloverCounter;
            }
            else
            {
                rolloverCounter = this.rtpRolloverCounter;
                this.rtpLastSequence = MathUtils.maxInt(this.rtpLastSequence, sequenceNumber);
            }
        }

        _rolloverCounter.setValue(rolloverCounter);
        return (rolloverCounter << 16) + sequenceNumber;
    }
    
    /**
     * Same estimator as estimateRtpIndex over the rtcp* fields; in this class only encryptRtp
     * calls it, for outgoing RTP sequence numbers.
     */
    public long estimateRtcpIndex(int sequenceNumber, LongHolder _rolloverCounter)
    {
        if (this.rtcpLastSequence == -1)
        {
            this.rtcpLastSequence = sequenceNumber;
            _rolloverCounter.setValue(this.rtcpRolloverCounter);
            return sequenceNumber;
        }

        long rolloverCounter;
        
        if (this.rtcpLastSequence < 0x8000)
        {
            if (sequenceNumber - this.rtcpLastSequence > 0x8000)
            {
                rolloverCounter = (this.rtcpRolloverCounter - 1) % 4294967296L;
            }
            else
            {
                rolloverCounter = this.rtcpRolloverCounter;
                this.rtcpLastSequence = MathUtils.maxInt(this.rtcpLastSequence, sequenceNumber);
            }
        }
        else
        {
            if (this.rtcpLastSequence - 0x8000 > sequenceNumber)
            {
                rolloverCounter = (this.rtcpRolloverCounter + 1) % 4294967296L;
                this.rtcpLastSequence = sequenceNumber;
                this.rtcpRolloverCounter = rolloverCounter;
            }
            else
            {
                rolloverCounter = this.rtcpRolloverCounter;
                this.rtcpLastSequence = MathUtils.maxInt(this.rtcpLastSequence, sequenceNumber);
            }
        }

        _rolloverCounter.setValue(rolloverCounter);
        return (rolloverCounter << 16) + sequenceNumber;
    }
    
    public void onRtpTimestamp(long value)
    {
    }
    
    public void setReplayWindow(long value)
    {
        this.replayWindow = value;
    }
}
