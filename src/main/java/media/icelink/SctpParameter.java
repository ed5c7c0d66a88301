/*
 * Base for SCTP TLV parameters. parseParameter reads the two-byte type at a given offset and
 * passes the bytes from that offset onward to the matching subclass parser, which reports the
 * length it consumed through bytesError. Subclasses keep a flags value, whose first serialized
 * byte drives shouldReportError and isSkipAllowed, and implement toBytes.
 */
package media.icelink;

abstract class SctpParameter
{
    protected SctpParameter()
    {
    }

    public static SctpParameter parseParameter(byte[] buffer, int idx, IntWriter bytesError)
    {
        byte[] data;
        int paramType;
        try
        {
            // Copies from idx to the end of the buffer. An idx past the end makes the length
            // negative and lands in the catch block, which sets bytesError to 0, logs a warning
            // and returns null.
            data = new byte[ArrayLengths.byteArrayLength(buffer) - idx];
            ByteUtils.copy(buffer, idx, data, 0, ArrayLengths.byteArrayLength(data));

            // Get type.
            paramType = BitSerializer.readUInt16(data, 0, false);
        }
        catch (Exception e1)
        {
            bytesError.setValue(0);
            Log.warn("Error parsing SCTP TLV Parameter");
            return null;
        }

        if (paramType == 0x0001)
        {
            return HeartbeatInfoParameter.parse(data, bytesError);
        }
        else if (paramType == 0x0005)
        {
            return IPv4ChunkParameter.decode(data, bytesError);
        }
        else if (paramType == 0x0009)
        {
            return CookiePreservativeChunk.parse(data, bytesError);
        }
        else if (paramType == 0x0008)
        {
            return UnrecognizedParameterChunk.parse(data, bytesError);
        }
        else if (paramType == 0x0007)
        {
            return StateCookieParameter.parse(data, bytesError);
        }
        else if (paramType == 0x000b)
        {
            return HostNameAddressParameter.parse(data, bytesError);
        }
        else if (paramType == 0x000c)
        {
            return SupportedAddressTypesParameter.parse(data, bytesError);
        }
        else if (paramType == 0x8005)
        {
            return ReconfigRequestParameter.parse(data, bytesError);
        }
        else if (paramType == 0xc000)
        {
            return ForwardTsnSupportedChunk.parse(data, bytesError);
        }
        else if (paramType == 0x8008)
        {
            return SupportedExtensionsChunkParameter.parse(data, bytesError);
        }
        else if (paramType == 0x8002)
        {
            return IpAddressParameter.parse(data, bytesError);
        }
        else if (paramType == 0x8004)
        {
            return RequestedHmacAlgorithmParameter.parse(data, bytesError);
        }
        else if (paramType == 0x8003)
        {
            return ChunkListParameter.parse(data, bytesError);
        }
        else
        {
            // Every type not matched above, including unknown ones, goes to
            // SupportedExtensionsChunk.parse.
            return SupportedExtensionsChunk.parse(data, bytesError);
        }
    }

    public boolean shouldReportError()
    {
        // True when bit 0x80 of the first byte of the flags' two-byte encoding is clear.
        return (BitSerializer.writeUInt16(getFlags(), false)[0] & 0x80) != 0x80;
    }

    public boolean isSkipAllowed()
    {
        // True when bit 0x40 of that same first byte is set.
        return (BitSerializer.writeUInt16(getFlags(), false)[0] & 0x40) == 0x40;
    }

    private int flags;

    public int getFlags() {
        return flags; 
    }

    protected void setFlags(int flags) {
        this.flags = flags; 
    }

    public static boolean isStopAndReportType(int type)
    {
        // Only type 0xc000 qualifies.
        return type == 0xc000;
    }

    public abstract byte[] toBytes();
}
