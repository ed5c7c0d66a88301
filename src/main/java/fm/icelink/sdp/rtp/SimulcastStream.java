package fm.icelink.sdp.rtp;

/**
 * A simulcast stream.
 */
public class SimulcastStream {

    private String id;

    private void setId(String value)
    {
        id = value;
    }

    private boolean paused;

    private void setPaused(boolean value)
    {
        paused = value;
    }


    /**
     * The simulcast stream ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Whether this simulcast stream is paused or not.
     */
    public boolean getPaused() {
        return paused;
    }

    /**
     * Creates a new, unpaused simulcast stream given the specified 'ID'.
     * @param id  The simulcast stream 'ID' or name.
     */
    public SimulcastStream(String id) {
        this(id, false);
    }

    /**
     * Creates a new simulcast stream given the specified 'ID' and 'paused' flag.
     * @param id  The simulcast stream 'ID' or name.
     * @param paused  'true' if this simulcast stream is paused, otherwise 'false'.
     */
    public SimulcastStream(String id, boolean paused) {

        if (id == null) {
            throw new RuntimeException(new Exception("Simulcast stream 'ID' cannot be null."));
        }

        setId(id);
        setPaused(paused);
    }

}
