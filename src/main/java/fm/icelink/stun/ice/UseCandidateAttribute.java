package fm.icelink.stun.ice;

import media.icelink.DataBuffer2;
import media.icelink.Format;
import fm.icelink.stun.StunAttribute;

/**
 *  USE-CANDIDATE attribute.
 *   0                   1                   2                   3
 *   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *  |             Type              |        Length (0x0000)        |
 *  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */
public class UseCandidateAttribute extends StunAttribute {
    /**
     *  Writes the string representation of this USE-CANDIDATE
     *  attribute's value to a string.
     */
    @Override
    public String toString() {
        return Format.format("USE-CANDIDATE");
    }

    @Override
    public int getAttributeType() {
        return StunAttribute.getUseCandidateAttributeType();
    }

    @Override
    protected int getValueLength() {
        // Zero-length value: the attribute's presence is the whole signal, so writeValue writes
        // nothing.
        return 0;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset) {
    }

    /**
     *  Read an USE-CANDIDATE attribute.
     *  @param buffer The byte array from which to read the USE-CANDIDATE
     *  attribute.
     *  @param offset The offset within the attributes section of the header
     *  to read from.
     */
    public static UseCandidateAttribute read(DataBuffer2 buffer, int offset) {
        // Buffer and offset are ignored because there is no value to read; every call returns a
        // new instance.
        return new UseCandidateAttribute();
    }
}
