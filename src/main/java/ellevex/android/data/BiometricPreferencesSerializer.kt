/*
 * Serializes LoginSettings protos for DataStore, passing the bytes through CipherStreamer so they
 * are encrypted on write and decrypted on read.
 */
package ellevex.android.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import ellevex.android.security.CipherStreamer
import java.io.InputStream
import java.io.OutputStream

class BiometricPreferencesSerializer(
    private val cryptor: CipherStreamer,
) : Serializer<LoginSettings> {

    override val defaultValue: LoginSettings = LoginSettings.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): LoginSettings {
        // An empty stream yields the default instance without any decryption attempt, which covers
        // a store that has never been written.
        if (input.available() == 0) {
            return defaultValue
        } else {
            try {
                return LoginSettings.parseFrom(cryptor.decryptStream(input))
            } catch (exception: InvalidProtocolBufferException) {
                // Wrapping the parse failure in CorruptionException routes it into DataStore's
                // corruption handling instead of surfacing a protobuf error.
                throw CorruptionException("Cannot read proto.", exception)
            }
        }
    }

    override suspend fun writeTo(t: LoginSettings, output: OutputStream) {
        // The encrypted bytes go straight into DataStore's output stream, and readFrom depends on
        // the same cryptor to reverse them.
        cryptor.encryptStream(t.toByteArray(), output)
    }
}
