package media.icelink;

/**
 * The processor architecture that the library runs on.
 */
public enum SourceInfo
{
    X86,
    X64,
    Arm,
    Arm64
}
