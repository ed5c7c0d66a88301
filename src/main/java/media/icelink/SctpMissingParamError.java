/*
 * Builds and reads an error cause that lists missing parameter types. The layout is a 16-bit type,
 * a 16-bit length, a 32-bit count, then one 16-bit type per entry, padded by SctpPacket2. parse
 * checks the count against the data length, logs the types, and reports the length field plus
 * padding as the bytes consumed.
 */
package media.icelink;

class SctpMissingParamError extends RtcpPacket
{
    private int[] _parameterTypes;
    public int[] getParameterTypes()
    {
        return _parameterTypes;
    }

    public SctpMissingParamError(int[] parameterTypes)
    {
        // cause code for a missing mandatory parameter
        super.setType(2);
        setParameterTypes(parameterTypes);
    }

    @Override
    public byte[] toBytes()
    {
        return SctpMissingParamError.serialize(this);
    }

    public static byte[] serialize(SctpMissingParamError errorChunk)
    {
        ByteBuilder builder = new ByteBuilder();
        builder.append(BitSerializer.writeUInt16(errorChunk.getType(), false));
        int paramTypesCount = ArrayLengths.intArrayLength(errorChunk.getParameterTypes());
        // The length is 4 header bytes, 4 count bytes and 2 bytes per type, so three types give
        // 14.
        builder.append(BitSerializer.writeUInt16(8 + paramTypesCount * 2, false));
        builder.append(BitSerializer.writeUInt32(paramTypesCount, false));
        for (int x = 0; x < paramTypesCount; x++)
        {
            builder.append(BitSerializer.writeUInt16(errorChunk.getParameterTypes()[x], false));
        }
        // Padding is added after the length is written, so the length field leaves it out.
        SctpPacket2.padPacket(builder);
        return builder.toArray();
    }

    public static SctpMissingParamError parse(byte[] data, IntWriter bytesParsed)
    {
        try
        {
            long paramTypesCountValue = BitSerializer.readUInt32(data, 4, false);
            // The count must fit in the bytes after offset 8. A 14-byte array allows at most (14 -
            // 8) / 2 = 3 types, and a larger count returns null with 0 parsed.
            if (paramTypesCountValue < 0 || paramTypesCountValue > (ArrayLengths.byteArrayLength(data) - 8) / 2)
            {
                bytesParsed.write(0);
                return null;
            }
            int paramTypesCount = (int)paramTypesCountValue;
            int[] parameterTypes = new int[paramTypesCount];
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < paramTypesCount; x++)
            {
                // Types start at offset 8, two bytes apart, and are joined with ", " for the debug
                // log.
                parameterTypes[x] = BitSerializer.readUInt16(data, 8 + (x * 2), false);
                StringBuilderUtil.append(sb, IntegerFormatter.format(parameterTypes[x]));
                if (x < paramTypesCount - 1)
                {
                    StringBuilderUtil.append(sb, ", ");
                }
            }

            Log.debug(Strings.concat("SCTP Error: missing mandatory parameters ", sb.toString()));

            // The cause type at offset 0 is not read, since the constructor always sets type 2.
            int length = BitSerializer.readUInt16(data, 2, false);
            int padding = SctpPacket2.paddingFor(length);
            // Bytes consumed come from the length field plus its padding, not from the count.
            int bytesParsedFinal = length + padding;
            bytesParsed.write(bytesParsedFinal);
            return new SctpMissingParamError(parameterTypes);
        }
        catch(Exception ex)
        {
            bytesParsed.write(0);
            return null;
        }

    }

    public void setParameterTypes(int[] parameterTypes)
    {
        _parameterTypes = parameterTypes;
    }

}
