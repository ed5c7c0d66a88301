package fm.icelink.sdp.rtp;

import media.icelink.ArrayLengths;

/**
 * A simulcast stream list.
 */
public class SimulcastStreamList {

    private SimulcastStream[] streams;


    private void setStreams(SimulcastStream[] value)
    {
        streams = value;
    }


    /**
     * The array of simulcast streams.
     */
    public SimulcastStream[] getStreams() {
        return streams;
    }

    /**
     * Creates a new simulcast stream list with one stream.
     */
    public SimulcastStreamList(SimulcastStream stream) {
        this(stream == null ? null : new SimulcastStream[] { stream });
    }

    /**
     * Creates a new simulcast stream list with one or more streams.
     */
    public SimulcastStreamList(SimulcastStream[] streams) {

        if (streams == null) {
            throw new RuntimeException(new Exception("Simulcast stream 'IDs' cannot be null."));
        }
        if (ArrayLengths.objectArrayLength(streams) == 0) {
            throw new RuntimeException(new Exception("Simulcast stream requires at least one ID."));
        }

        setStreams(streams);

    }

}
