/*
 * Builds AES/CBC/PKCS7 ciphers whose key lives in an Android keystore. The key spec is built once
 * at construction. Each cipher request looks up the named key and generates one through the
 * keystore provider only when no secret-key entry is found. The encrypting cipher chooses its own
 * IV, so callers must keep that IV and hand it to createDecryptCipher later.
 */
package ellevex.android.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class KeystoreCipherFactory(private val keyName: String,
                            private val keyStore: KeyStore,
                            private val keyStoreName: String) : CipherFactory {

    private val keySpec: KeyGenParameterSpec

    init {
        keySpec = KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .apply {
                    setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    setUserAuthenticationRequired(false)
                    // With randomized encryption required, the keystore refuses a caller-supplied
                    // IV for encryption, so the cipher generates one.
                    setRandomizedEncryptionRequired(true)
                }.build()
    }

    private fun generateKey(): SecretKey {
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStoreName)
                .apply {
                    init(keySpec)
                }.generateKey()
    }

    private fun getOrCreateKey(): SecretKey {
        // An entry of another kind fails the safe cast and yields null, so a key is generated
        // under the same name.
        return (keyStore.getEntry(keyName, null) as? KeyStore.SecretKeyEntry)?.secretKey ?: generateKey()
    }

    override fun createEncryptCipher(): Cipher {
        return Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
            init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        }
    }

    override fun createDecryptCipher(iv: ByteArray): Cipher {
        return Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
            // The IV must be the one taken from the cipher that encrypted the data.
            init(Cipher.DECRYPT_MODE, getOrCreateKey(), IvParameterSpec(iv))
        }
    }

}
