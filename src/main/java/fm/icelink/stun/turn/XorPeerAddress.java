package fm.icelink.stun.turn;

import media.icelink.AddressType;
import media.icelink.Asn1Utils;
import media.icelink.AddressConverter;
import media.icelink.IntegerFormatter;
import media.icelink.DataBuffer2;
import media.icelink.Strings;
import fm.icelink.stun.StunAttribute;

/**
 * Indicates an XOR-PEER-ADDRESS attribute.
 */
public class XorPeerAddress extends StunAttribute
{
    /**
     * Creates an XOR-PEER-ADDRESS attribute.
     */
    private XorPeerAddress()
    {
    
    }

    /**
     * Parses an XOR-PEER-ADDRESS attribute.
     * @param buffer The buffer.
     * @param offset The offset at which to start parsing.
     * @param transactionId The transaction ID.
     * @return The address attribute.
     */
    public static XorPeerAddress parse(
            DataBuffer2 buffer,
            int offset,
            DataBuffer2 transactionId)
    {
        // The family code is one byte into the value; the byte at offset is the reserved byte,
        // which writeValue writes as zero.
        AddressType addressFamily = getAddressFamily(buffer, offset + 1);
        // A family code of zero yields no attribute at all, so callers must handle a null return.
        if (Asn1Utils.areEqual(addressFamily, AddressType.fromValue(0x00)))
        {
            return null;
        }

        XorPeerAddress attribute = new XorPeerAddress();
        // The transaction ID is kept so that writeValue can apply the same XOR mask when the
        // attribute is written back out.
        attribute.setTransactionId(transactionId);
        // The port is read at value offset 2 and the address at offset 4, after the reserved byte
        // and the family byte.
        attribute.setPort(
            StunAttribute.readXorPort(
                buffer,
                offset + 2,
                transactionId));
        attribute.setAddress(
            StunAttribute.readXorAddress(
                buffer,
                offset + 4,
                addressFamily,
                transactionId));

        return attribute;
    }

    private DataBuffer2 transactionId;
    private void setTransactionId(DataBuffer2 value)
    {
        this.transactionId = value;
    }

    @Override
    protected int getValueLength()
    {
        // Value length is 4 header bytes plus the address: 4 + 4 = 8 for IPv4 and 4 + 16 = 20 for
        // any other family.
        return Asn1Utils.areEqual(AddressConverter.getAddressType(getAddress()), AddressType.IPv4) ? 8 : 20;
    }

    @Override
    protected void writeValue(DataBuffer2 buffer, int offset)
    {
        AddressType addressFamily = AddressConverter.getAddressType(getAddress());
        // The layout matches the offsets parse reads: a reserved zero byte, the family byte, the
        // XOR-ed port at 2 and the XOR-ed address at 4.
        buffer.writeByteAt(0x00, offset);
        writeAddressFamily(buffer, offset + 1, addressFamily);
        super.writeXorPort(buffer, offset + 2, getPort(), getTransactionId());
        super.writeXorAddress(buffer, offset + 4, addressFamily, getAddress(), getTransactionId());
    }

    /* Address */

    private String address;

    /**
     * Gets the address.
     * @return The address.
     */
    public String getAddress()
    {
        return this.address;
    }

    /* Port */

    private int port;

    /**
     * Gets the port.
     * @return The port.
     */
    public int getPort()
    {
        return this.port;
    }

    /**
     * Gets the transaction ID.
     * @return The transaction ID.
     */
    public DataBuffer2 getTransactionId()
    {
        return this.transactionId;
    }

    /* Address */

    /**
     * Sets the address.
     * @param value The address.
     */
    public void setAddress(String value)
    {
        this.address = value;
    }

    /* Port */

    /**
     * Sets the port.
     * @param value The port.
     */
    public void setPort(int value)
    {
        this.port = value;
    }

    /**
     * Returns a string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        return Strings.format(
            "XOR-PEER-ADDRESS {0}:{1}",
            getAddress(),
            IntegerFormatter.format(getPort()));
    }

    /**
     * Gets the attribute type.
     * @return The attribute type.
     */
    @Override
    public int getAttributeType()
    {
        return StunAttribute.getXorPeerAddressType();
    }

    /**
     * Creates an XOR-PEER-ADDRESS attribute.
     * @param address The address.
     * @param port The port.
     * @param transactionId The transaction ID.
     */
    public XorPeerAddress(
            String address,
            int port,
            DataBuffer2 transactionId)
    {
        // Only this constructor normalizes the host name; setAddress stores its value as given.
        setAddress(AddressConverter.normalize(address));
        setPort(port);
        setTransactionId(transactionId);
    }
}
