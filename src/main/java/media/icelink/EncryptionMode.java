package media.icelink;

/**
 * How a stream's media is encrypted: with no encryption, or with AES-128 and a strong
 * authentication tag.
 */
public enum EncryptionMode
{
    Null,
    Aes128Strong
}
