package fm.icelink.sdp.rtp;

import media.icelink.LongStrings;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=ssrc media description attribute.
 */
public class SsrcAttribute extends SdpAttribute {

    /**
     * Constructs an SsrcAttribute.
     */
    private SsrcAttribute() {

        super.setAttributeType(AttributeType.RtpSsrcAttribute);
        super.setAttributeScope(AttributeScope.Normal);

    }

    /**
     * Parses an SsrcAttribute.
     */
    public static SsrcAttribute parse(String value) {

        SsrcAttribute output = null;
        int index = 0;
        long ssrc = 0L;
        String attributeName = null;
        String attributeValue = null;

        index = Strings.indexOf(value, " ");

        ssrc = StringParser.parseLong(Strings.substring(value, 0, index));

        value = value.substring(index + 1);

        index = Strings.indexOf(value, ":");

        if (index == -1) {
            attributeName = value;
            attributeValue = null;
        }
        else {
            attributeName = Strings.substring(value, 0, index);
            attributeValue = value.substring(index + 1);
        }

        output = new SsrcAttribute();
        output.setSsrc(ssrc);
        output.setAttributeName(attributeName);
        output.setAttributeValue(attributeValue);

        return output;

    }

    private String attributeName;

    private void setAttributeName(String value)
    {
        attributeName = value;
    }

    private long ssrc;

    private void setSsrc(long value)
    {
        ssrc = value;
    }

    private String attributeValue;

    /**
     * The required attribute name.
     */
    public String getAttributeName() {

        return attributeName;

    }

    /**
     * The required synchronization source.
     */
    public long getSsrc() {

        return ssrc;

    }

    /**
     * The optional attribute value for this SSRC.
     */
    public String getAttributeValue() {

        return attributeValue;

    }

    /**
     * Sets the optional attribute value for this SSRC.
     */
    public void setAttributeValue(String value) {

        attributeValue = value;
    }

    /**
     * Builds the value of an SsrcAttribute.
     */
    @Override
    protected String buildValue() {

        StringBuilder sb = new StringBuilder();

        StringBuilderUtil.append(sb, LongStrings.toText(getSsrc()));

        StringBuilderUtil.append(sb, " ");
        StringBuilderUtil.append(sb, getAttributeName());

        if (!Strings.isNullOrEmpty(getAttributeValue())) {
            StringBuilderUtil.append(sb, ":");
            StringBuilderUtil.append(sb, getAttributeValue());
        }

        return sb.toString();
    }

    /**
     * Constructs an SsrcAttribute.
     * @param ssrc  The required synchronization source.
     * @param attributeName  The required attribute name value.
     * @param attributeValue  The optional attribute value for this SSRC.
     */
    public SsrcAttribute(long ssrc, String attributeName, String attributeValue) {

        this();

        if (Strings.isNullOrEmpty(attributeName)) {
            throw new RuntimeException(new Exception("attributeName cannot be null."));
        }

        setSsrc(ssrc);
        setAttributeName(attributeName);
        setAttributeValue(attributeValue);

    }

}
