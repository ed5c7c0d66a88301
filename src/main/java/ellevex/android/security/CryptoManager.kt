package ellevex.android.security

import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * CipherStreamer over a CipherFactory: a stream holds the IV's length (one byte), the IV, then the
 * encrypted bytes, since the encrypt cipher picks its own IV and decrypting needs it back.
 */
class CryptoManager(private val cipherFactory: CipherFactory) : CipherStreamer {

    override fun encryptStream(bytes: ByteArray?, outputStream: OutputStream) {
        val cipher = cipherFactory.createEncryptCipher()
        val encrypted = cipher.doFinal(bytes ?: ByteArray(0))
        outputStream.write(cipher.iv.size)
        outputStream.write(cipher.iv)
        outputStream.write(encrypted)
    }

    override fun decryptStream(inputStream: InputStream): ByteArray {
        val iv = ByteArray(inputStream.read())
        DataInputStream(inputStream).readFully(iv)
        return cipherFactory.createDecryptCipher(iv).doFinal(inputStream.readBytes())
    }
}
