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
        super.setFormat(usage);
    }

    /**
     * Checks if a given protocol is one of the SCTP protocols of this class.
     * @param usage  The protocol.
     */
    public static boolean isAssociationUsage(String usage) {
        return Asn1Utils.isEqual(usage, getEmptyUsageFive()) ||
            Asn1Utils.isEqual(usage, getEmptyUsageOne()) ||
            Asn1Utils.isEqual(usage, getEmptyUsageFour());
    }

    /**
     * Gets the "DTLS/SCTP" protocol.
     */
    public static String getEmptyUsageOne() {
        return "DTLS/SCTP";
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
     * Gets the "TCP/DTLS/SCTP" protocol.
     */
    public static String getEmptyUsageFour() {
        return "TCP/DTLS/SCTP";
    }

    /**
     * Gets the "UDP/DTLS/SCTP" protocol.
     */
    public static String getEmptyUsageFive() {
        return "UDP/DTLS/SCTP";
    }

    /**
     * Gets the data channel usage string.
     */
    public static String getDataChannelUsage() {
        return "webrtc-datachannel";
    }

}
