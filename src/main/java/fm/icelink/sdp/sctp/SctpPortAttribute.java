/*
 * Holds the single integer port of an a=sctp-port attribute. parse reads it from the value text,
 * and buildValue writes it back as text. Instances come from parse through the private
 * constructor, or from the public constructor, which chains to the private one so type and scope
 * are set before the port.
 */
package fm.icelink.sdp.sctp;

import media.icelink.IntegerFormatter;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=sctp-port media description attribute.
 */
public class SctpPortAttribute extends SdpAttribute {

    /**
     * Constructs an SctpPortAttribute.
     */
    private SctpPortAttribute()
    {
        super.setAttributeType(AttributeType.SctpPortAttribute);
        super.setAttributeScope(AttributeScope.Caution);
    }

    /**
     * Parses an SctpPortAttribute.
     */
    public static SctpPortAttribute parse(String value) {

        SctpPortAttribute output = null;
        int port = 0;

        // The whole value goes to the integer parser, so "5000" yields port 5000 and buildValue
        // later returns "5000".
        port = StringParser.parseInt(value);

        output = new SctpPortAttribute();
        output.setPort(port);

        return output;

    }

    private int port;

    private void setPort(int value)
    {
        port = value;
    }

    /**
     * The SCTP port.
     */
    public int getPort() {

        return port;

    }

    @Override
    protected String buildValue() {

        StringBuilder sb = new StringBuilder();

        StringBuilderUtil.append(sb, IntegerFormatter.format(getPort()));

        return sb.toString();

    }

    /**
     * Constructs an SctpPortAttribute.
     * @param port  The SCTP port.
     */
    public SctpPortAttribute(int port) {

        this();

        setPort(port);

    }

}
