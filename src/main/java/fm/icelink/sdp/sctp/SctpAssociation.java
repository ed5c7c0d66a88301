package fm.icelink.sdp.sctp;

import media.icelink.Asn1Utils;
import fm.icelink.sdp.Media;

/**
 * An m=application media description line with SCTP usage.
 */
public class SctpAssociation extends Media {

    /**
     * Constructs an SctpAssociation.
     * @param usage  The association usage.
     */
    public SctpAssociation(String assocation, int port, String protocols, String usage)
    {
        super(assocation, port, protocols);

        if (usage == null) {
            throw new RuntimeException(new Exception("associationUsage cannot be null."));
        }
        super.setAssociationUsage(usage);
    }

    /**
     * Checks if a given usage string is recognized by this class.
     * @param usage  The usage string.
     */
    public static boolean isAssociationUsage(String usage) {
        return Asn1Utils.isEqual(usage, getEmptyUsageFive()) ||
            Asn1Utils.isEqual(usage, getEmptyUsageOne()) ||
            Asn1Utils.isEqual(usage, getEmptyUsageFour());
    }

    /**
     * Gets the empty usage string.
     */
    public static String getEmptyUsageOne() {
        return "";
    }

    /**
     * Gets the empty usage string.
     */
    public static String getEmptyUsageTwo() {
        return "";
    }

    /**
     * Gets the empty usage string.
     */
    public static String getEmptyUsageThree() {
        return "";
    }

    /**
     * Gets the empty usage string.
     */
    public static String getEmptyUsageFour() {
        return "";
    }

    /**
     * Gets the empty usage string.
     */
    public static String getEmptyUsageFive() {
        return "";
    }

    /**
     * Gets the data channel usage string.
     */
    public static String getDataChannelUsage() {
        return "webrtc-datachannel";
    }

}
