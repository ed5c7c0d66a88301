package fm.icelink.sdp.rtp;

import media.icelink.ArrayLengths;
import media.icelink.LongStrings;
import media.icelink.StringBuilderUtil;
import media.icelink.StringParser;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

/**
 * An a=ssrc-group media description attribute.
 */
public class SsrcGroupAttribute extends SdpAttribute {

    /**
     * Constructs an SsrcGroupAttribute.
     */
    private SsrcGroupAttribute() {

        super.setAttributeType(AttributeType.RtpSsrcGroupAttribute);
        super.setAttributeScope(AttributeScope.Normal);

    }

    /**
     * Parses an SsrcGroupAttribute.
     */
    public static SsrcGroupAttribute parse(String value) {
        SsrcGroupAttribute output = null;
        int index = 0;
        String semantics = null;
        long[] synchronizationSources = null;
        String[] strings = null;

        index = Strings.indexOf(value, " ");

        semantics = Strings.substring(value, 0, index);

        strings = Strings.split(value.substring(index + 1), new char[]{});

        synchronizationSources = new long[ArrayLengths.objectArrayLength(strings)];

        for (int i = 0; i < ArrayLengths.longArrayLength(synchronizationSources); i++) {
            synchronizationSources[i] = StringParser.parseLong(strings[i]);
        }

        output = new SsrcGroupAttribute();
        output.setSemantics(semantics);
        output.setSynchronizationSources(synchronizationSources);

        return output;

    }

    private String semantics;

    private void setSemantics(String value)
    {
        semantics = value;
    }

    private long[] synchronizationSources;

    private void setSynchronizationSources(long[] value)
    {
        synchronizationSources = value;
    }

    /**
     * The group semantics described by this attribute.
     */
    public String getSemantics() {

        return semantics;

    }

    /**
     * The list of synchronization sources related to this attribute in the semantics described by semantics.
     */
    public long[] getSynchronizationSources() {

        return synchronizationSources;

    }

    @Override
    protected String buildValue() {

        StringBuilder sb = new StringBuilder();

        StringBuilderUtil.append(sb, getSemantics());
        for (long synchronizationSource : getSynchronizationSources()) {
            StringBuilderUtil.append(sb, " ");
            StringBuilderUtil.append(sb, LongStrings.toText(synchronizationSource));
        }

        return sb.toString();

    }

    /**
     * Constructs an SsrcGroupAttribute.
     * @param semantics  The group semantics described by this attribute.
     * @param synchronizationSources  The list of synchronization sources related to this attribute in the semantics described by semantics.
     */
    public SsrcGroupAttribute(String semantics, long[] synchronizationSources) {

        this();

        if (Strings.isNullOrEmpty(semantics)) {
            throw new RuntimeException(new Exception("semantics cannot be null."));
        }

        if (synchronizationSources == null) {
            throw new RuntimeException(new Exception("synchronizationSources cannot be null."));
        }



        setSemantics(semantics);
        setSynchronizationSources(synchronizationSources);

    }

}
