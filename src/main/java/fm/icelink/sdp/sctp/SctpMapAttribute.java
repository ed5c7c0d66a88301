/*
 * Holds an a=sctpmap value as a port, a protocol and a stream count. parse reads the three from
 * the value text, and buildValue writes them back space-separated in the same order. The only
 * constructor is private, so parse is the sole way to get an instance. The setters are private
 * too, so each parsed attribute stays unchanged after creation.
 */
package fm.icelink.sdp.sctp;

import media.icelink.ArrayLengths;
import media.icelink.IntegerFormatter;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=sctpmap media description attribute.
 */
public class SctpMapAttribute extends SdpAttribute {

    /**
     * Constructs an SctpMapAttribute.
     */
    private SctpMapAttribute()
    {
        // Type and scope are set here, so every instance parse creates reports itself to the
        // SdpAttribute base the same way.
        super.setAttributeType(AttributeType.SctpMapAttribute);
        super.setAttributeScope(AttributeScope.Caution);
    }

    /**
     * Parses an SctpMapAttribute.
     */
    public static SctpMapAttribute parse(String value) {
        SctpMapAttribute output = null;
        int port = 0;
        String[] tokens = null;
        String protocol = null;
        int streams = 0;

        // The first token is read as the port and the second as the protocol; a third token, if
        // present, is the stream count.
        tokens = Strings.split(value, new char[]{});

        port = StringParser.parseInt(tokens[0]);

        protocol = tokens[1];

        if (ArrayLengths.objectArrayLength(tokens) > 2) {
            streams = StringParser.parseInt(tokens[2]);
        }
        else {
            // With no third token the count defaults to 16. For example, "5000 webrtc-datachannel"
            // gives streams 16, and buildValue then writes "5000 webrtc-datachannel 16", so the
            // default appears in the output.
            streams = 16;
        }

        output = new SctpMapAttribute();
        output.setPort(port);
        output.setProtocol(protocol);
        output.setStreams(streams);

        return output;
    }


    private int port;

    private void setPort(int value)
    {
        port = value;
    }


    private String protocol;

    private void setProtocol(String value)
    {
        protocol = value;
    }

    private int streams;

    private void setStreams(int value)
    {
        streams = value;
    }

    /**
     * The SCTP port.
     */
    public int getPort() {
        return port;
    }

    /**
     * The SCTP protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * The number of streams
     */
    public int getStreams() {
        return streams;
    }

    @Override
    protected String buildValue() {
        StringBuilder sb = new StringBuilder();

        StringBuilderUtil.append(sb, IntegerFormatter.format(getPort()));
        StringBuilderUtil.append(sb, " ");
        StringBuilderUtil.append(sb, getProtocol());
        StringBuilderUtil.append(sb, " ");
        StringBuilderUtil.append(sb, IntegerFormatter.format(getStreams()));

        return sb.toString();
    }

}
