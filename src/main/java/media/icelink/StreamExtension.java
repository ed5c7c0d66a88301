package media.icelink;

/**
 * An extension that a stream adds to its description; the stream removes its extensions by the
 * type code of their descriptor.
 */
public class StreamExtension
{
    private final StreamExtensionDescriptor descriptor;

    public StreamExtension(StreamExtensionDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public StreamExtensionDescriptor getDescriptor()
    {
        return descriptor;
    }
}
