/*
 * Maps the JVM's os.arch property to a processor family once, when the class loads, and shares
 * that one result through getInstance. The format info is always Java, whatever the architecture.
 */
package media.icelink;

/**
 * The platform that the library runs on, read once from the JVM.
 */
public class Platform
{
    private static final Platform instance = new Platform(System.getProperty("os.arch", ""));

    private final SourceInfo sourceInfo;

    Platform(String arch)
    {
        // Lowercasing lets "AMD64" and "amd64" match alike; any name not matched below, including
        // an empty or missing property, falls to X86.
        arch = arch.toLowerCase();
        if (arch.equals("amd64") || arch.equals("x86_64"))
        {
            sourceInfo = SourceInfo.X64;
        }
        else if (arch.equals("aarch64") || arch.equals("arm64"))
        {
            sourceInfo = SourceInfo.Arm64;
        }
        else if (arch.startsWith("arm"))
        {
            // Tested after aarch64 and arm64, so those 64-bit names never land here, while a name
            // such as "armv7l" does.
            sourceInfo = SourceInfo.Arm;
        }
        else
        {
            sourceInfo = SourceInfo.X86;
        }
    }

    public static Platform getInstance()
    {
        return instance;
    }

    public FormatInfo getFormatInfo()
    {
        return FormatInfo.Java;
    }

    public SourceInfo getSourceInfo()
    {
        return sourceInfo;
    }
}
