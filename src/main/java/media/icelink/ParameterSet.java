/*
 * Holds a byte array, a ReadBuffer and an enabled flag through plain accessors, and setPending
 * ignores its argument.
 */
package media.icelink;

class ParameterSet extends ParameterBase
{
    private byte[] data;
    private ReadBuffer parameters;
    private boolean enabled;

    public byte[] getData() {
        return data;
    }
    public void setData(byte[] value) {
        data = value;
    }

    public ReadBuffer getParameters() {
        return parameters;
    }
    public void setParameters(ReadBuffer value) {
        parameters = value;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean value) {
        enabled = value;
    }
    public void setPending(boolean value) { }

    public ParameterSet()
    {
        // Data starts as a zero-filled two-byte array rather than null.
        setData(new byte[2]);
    }
}
