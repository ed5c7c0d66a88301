/*
 * Immutable record of a name and two DataBuffer2 values, set once by the constructor through
 * private setters.
 */
package media.icelink;

public class AlgorithmInfo {
    public AlgorithmInfo(int profileCode, DataBuffer2 primary, DataBuffer2 secondary) {
        
        validateCode(profileCode);

        // The name is derived from the profile code by SrtpProfiles.toProfileName, not passed in.
        setName(SrtpProfiles.toProfileName(profileCode));
        setPrimary(primary);
        setSecondary(secondary);
}

    private void validateCode(int profileCode) {}

    private DataBuffer2 primary;
    public DataBuffer2 getPrimary() { return primary; }
    private void setPrimary(DataBuffer2 value) { primary = value; }

    private String name;
    public String getName() { return name; }
    private void setName(String value) { name = value; }

    private DataBuffer2 secondary;
    public DataBuffer2 getSecondary() { return secondary; }
    private void setSecondary(DataBuffer2 value) { secondary = value; }
}
