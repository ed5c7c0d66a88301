package fm.icelink.sdp.sctp;

import media.icelink.LongStrings;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=max-message-size media description attribute.
 */
public class SctpMaxMessageSizeAttribute extends SdpAttribute {

    /**
     * Constructs an SctpMaxMessageSizeAttribute.
     */
    private SctpMaxMessageSizeAttribute()
    {
        super.setAttributeType(AttributeType.SctpMaxMessageSizeAttribute);
        super.setAttributeScope(AttributeScope.Caution);
    }

    /**
     * Parses an SctpMaxMessageSizeAttribute.
     */
    public static SctpMaxMessageSizeAttribute parse(String value) {

        SctpMaxMessageSizeAttribute output = null;
        long maxMessageSize = 0L;

        maxMessageSize = StringParser.parseLong(value);

        output = new SctpMaxMessageSizeAttribute();
        output.setMaxMessageSize(maxMessageSize);

        return output;

    }


    private long maxMessageSize;

    private void setMaxMessageSize(long value)
    {
        maxMessageSize = value;
    }

    /**
     * The maximum size that the sender expects to be able to send.
     */
    public long getMaxMessageSize() {
        return maxMessageSize;
    }

    @Override
    protected String buildValue() {
        StringBuilder sb = new StringBuilder();

        StringBuilderUtil.append(sb, LongStrings.toText(getMaxMessageSize()));

        return sb.toString();
    }

    /**
     * Constructs an SctpMaxMessageSizeAttribute.
     * @param maxMessageSize  The maximum size that the sender expects to be able to send.
     */
    public SctpMaxMessageSizeAttribute(long maxMessageSize) {
        this();

        setMaxMessageSize(maxMessageSize);

    }

}
