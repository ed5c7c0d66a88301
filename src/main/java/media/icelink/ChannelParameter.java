package media.icelink;

/**
 * A data channel that a transport of the data stream factory opens: it takes the transport's
 * lock and hands the transport its inner channel, which the transport opens over DCEP and sends
 * and receives on.
 */
interface ChannelParameter {
    void setLock(Object lock);

    InnerDataChannel getInnerChannel();
}
