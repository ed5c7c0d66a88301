/*
 * Declares a transport contract where callers exchange local and remote descriptions as data
 * buffers, register listeners for state, remote and error events, read its port, and close it.
 */
package media.icelink;

interface Transport {
    public void addStateListener(final Callback2<DataBuffer2> listener);

    public Failure getDescription();

    public void setLocalDescription(final DataBuffer2 description);
    public void close();

    public void addRemoteListener(final Callback2<DataBuffer2> listener);
    public void setRemoteDescription(final DataBuffer2 description);

    public int getPort();

    /**
     * Adds a listener that receives errors.
     *
     * @param listener Event handler.
     */
    public void addErrorListener(final Callback2<Exception> listener);
}
