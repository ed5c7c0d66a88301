package fm.icelink.stun.turn;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import fm.icelink.stun.StunAttribute;

/**
 *  TURN RESERVATION-TOKEN attribute.
 *    0                   1                   2                   3
 *    0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *   |         RESERVATION-TOKEN type                |    Length     |
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *   |                                                               |
 *   +                             Token                             +
 *   |                                                               |
 *   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

public class ReservationTokenAttribute extends StunAttribute {
    /**
     * Gets the retrieved reservation token
     */
    public DataBuffer2 getToken() {
        return token;
    }

    private DataBuffer2 token;

    /**
     * Sets the token.
     */
    public void setToken(DataBuffer2 value) {
        this.token = value;
    }

    @Override
    public String toString() {
        return Format.format("RESERVATION-TOKEN {0}", getToken().asString());
    }

    /**
     * Gets the attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getReservationTokenAttributeType();
    }

    /**
     * Gets the length of the attribute.
     */
    @Override
    protected int getValueLength() {
        // Always 8, matching the length the constructor enforces.
        return 8;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        // Copies the token's bytes at offset; when the token came through the constructor it is
        // exactly 8 bytes, matching getValueLength.
        buffer.copyFrom(getToken(), offset);
    }

    public ReservationTokenAttribute(DataBuffer2 token) {
        // Value must be 8 bytes
        if (token.getLength() != 8) {
            // Any other length is rejected here, and a null token fails on the getLength call
            // above.
            throw new RuntimeException(new Exception("token must be 8 bytes."));
        }

        setToken(token);
    }

    /**
     *  Reads an attribute from a buffer.
     * @param buffer The buffer to read.
     * @param offset The offset in the buffer.
     * @return The attribute.
     */
    public static ReservationTokenAttribute read(DataBuffer2 buffer, int offset) {
        // Takes exactly 8 bytes from offset, so the constructor's length check always passes here.
        return new ReservationTokenAttribute(buffer.slice(offset, 8));
    }
}
