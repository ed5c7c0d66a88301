package fm.icelink.sdp.rtp;

/**
 * Exposes values used as named attributes in a=ssrc in SDP.
 * 
 * @see SsrcAttribute#getAttributeName()
 * @see SsrcAttribute#getAttributeValue()
 */
public class SsrcAttributeNames {

    /**
     * Gets "cname".
     * 
     * @see SsrcAttribute#SsrcAttribute(long, String, String)
     */
    public static String getCname() {

        return "cname";

    }


    /**
     * Gets "label".
     * 
     * @see SsrcAttribute#SsrcAttribute(long, String, String)
     */
    public static String getLabel() {

        return "label";

    }


    /**
     * Gets "msid".
     * 
     * @see SsrcAttribute#SsrcAttribute(long, String, String)
     */
    public static String getMsid() {

        return "msid";

    }


    /**
     * Gets "mslabel".
     * 
     * @see SsrcAttribute#SsrcAttribute(long, String, String)
     */
    public static String getMslabel() {

        return "mslabel";

    }

}
