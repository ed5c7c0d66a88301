package media.icelink;

/**
 * What kind of extension a stream extension is, by its type code.
 */
public class StreamExtensionDescriptor
{
    private final int typeCode;

    public StreamExtensionDescriptor(int typeCode)
    {
        this.typeCode = typeCode;
    }

    public int getTypeCode()
    {
        return typeCode;
    }
}
