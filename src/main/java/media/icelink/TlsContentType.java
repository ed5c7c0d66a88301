/*
 * Constants for the four TLS record content types, 20 through 23, and describe, which turns a
 * content-type value into its name or into Unknown for any other value.
 */
package media.icelink;

class TlsContentType {
    public static String describe(int contentType) {
        if (contentType == getChangeCipherSpec()) {
            return "ChangeCipherSpec";
        }

        if (contentType == getAlert()) {
            return "Alert";
        }

        if (contentType == getHandshake()) {
            return "Handshake";
        }

        if (contentType == getApplicationData()) {
            return "ApplicationData";
        }

        return "Unknown";
    }

    public static int getAlert() {
        return 0x15;
    }

    public static int getApplicationData() {
        return 0x17;
    }

    public static int getChangeCipherSpec() {
        return 0x14;
    }

    public static int getHandshake() {
        return 0x16;
    }
}
