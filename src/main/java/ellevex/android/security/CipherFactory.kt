/*
 * Creates AES ciphers: one to encrypt, one to decrypt with a given IV.
 */
package ellevex.android.security

import javax.crypto.Cipher

interface CipherFactory {
    fun createEncryptCipher(): Cipher
    fun createDecryptCipher(iv: ByteArray): Cipher
}
