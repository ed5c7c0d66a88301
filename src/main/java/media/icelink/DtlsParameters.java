package media.icelink;

/**
 * One side's DTLS parameters as the SDP carries them: its setup role and its certificate
 * fingerprints.
 */
public class DtlsParameters {

    private ConnectionRole role;
    private DtlsFingerprint[] fingerprints;

    public DtlsParameters(ConnectionRole role, DtlsFingerprint[] fingerprints) {
        this.role = role;
        this.fingerprints = fingerprints;
    }

    public ConnectionRole getRole() {
        return role;
    }

    public void setRole(ConnectionRole value) {
        role = value;
    }

    public DtlsFingerprint[] getFingerprints() {
        return fingerprints;
    }
}
