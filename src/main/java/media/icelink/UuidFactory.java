/*
 * Holds one random UUID from java.util.UUID; the private constructor leaves newUuid and create as
 * the only ways to get one, and it reads out as 16 raw bytes or as UUID text.
 */
package media.icelink;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A random (version 4) UUID.
 */
public class UuidFactory {

    private final UUID uuid;

    private UuidFactory(UUID uuid) {
        this.uuid = uuid;
    }

    public static UuidFactory newUuid() {
        return new UuidFactory(UUID.randomUUID());
    }

    public static UuidFactory create() {
        return newUuid();
    }

    /**
     * Gets the 16 bytes of the UUID, most significant first.
     */
    public byte[] toBytes() {
        // ByteBuffer writes big-endian by default, so the high 64 bits fill bytes 0 to 7.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
