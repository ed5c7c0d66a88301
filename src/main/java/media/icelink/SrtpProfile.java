package media.icelink;

/**
 * The SRTP protection profiles: AES-128 counter mode or no encryption, each with an 80-bit
 * (strong) or 32-bit (weak) HMAC-SHA1 tag.
 */
enum SrtpProfile {
    Aes128Strong,
    Aes128Weak,
    NullStrong,
    NullWeak
}
