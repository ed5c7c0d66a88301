package media.icelink;

/**
 * The header extensions of one stream: parallel ID, URI and name arrays for sending and for
 * receiving.
 */
interface ExtensionMap
{
    String getStreamId();

    long[] getSendIds();

    String[] getSendUris();

    String[] getSendNames();

    long[] getReceiveIds();

    String[] getReceiveUris();

    String[] getReceiveNames();

    /**
     * Changes the URI and/or name of a receive ID that is already there.
     */
    boolean updateReceive(long id, String uri, String name);
}
