/*
 * Writes bytes to a stream encrypted and reads a stream back as decrypted bytes.
 */
package ellevex.android.security

import java.io.InputStream
import java.io.OutputStream

interface CipherStreamer {
    fun encryptStream(bytes: ByteArray?, outputStream: OutputStream)
    fun decryptStream(inputStream: InputStream): ByteArray
}
