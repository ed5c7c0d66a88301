package fm.icelink.sdp.rtp;

/**
 * Exposes direction values used in SDP.
 */
public class RtpDirections {

    /**
     * Gets "send".
     */
    public static String getSend() {

        return "send";

    }

    /**
     * Gets "recv".
     */
    public static String getRecv() {

        return "recv";

    }

}
