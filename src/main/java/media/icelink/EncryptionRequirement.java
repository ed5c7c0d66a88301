package media.icelink;

/**
 * Whether a stream requires encryption or has it turned off.
 */
public enum EncryptionRequirement
{
    Required,
    Disabled
}
