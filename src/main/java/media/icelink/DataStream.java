package media.icelink;

import java.util.ArrayList;
import fm.icelink.sdp.Media;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaTypeNames;
import fm.icelink.sdp.DirectionAttribute;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.sctp.SctpAssociation;
import fm.icelink.sdp.sctp.SctpMaxMessageSizeAttribute;
import fm.icelink.sdp.sctp.SctpPortAttribute;

/**
 * The application stream of a connection: it carries its data channels over an SCTP association
 * on DTLS. The connection builds the SCTP transport and the reliable data transport on the
 * stream's route and hands them to it; channels that the remote peer opens join the stream's
 * channels.
 */
public class DataStream extends NegotiableStream
{
    /**
     * The SCTP port that the stream announces (the usual one for data channels).
     */
    public static final int SCTP_PORT = 5000;

    private static final long MAX_MESSAGE_SIZE = 65536L;

    private final ArrayList<DataChannel> channels = new ArrayList<DataChannel>();
    private SctpTransport sctpTransport;
    private ReliableDataTransport reliableTransport;
    private String sessionId;

    public DataStream(DataChannel channel)
    {
        this(new DataChannel[] { channel });
    }

    public DataStream(DataChannel[] channels)
    {
        super(MediaKind.Application);
        if (channels != null)
        {
            for (DataChannel channel : channels)
            {
                addChannel(channel);
            }
        }
    }

    public DataChannel[] getChannels()
    {
        synchronized (channels)
        {
            return channels.toArray(new DataChannel[0]);
        }
    }

    private void addChannel(DataChannel channel)
    {
        channel.setStreamId(super.getId());
        if (super.getConnectionId() != null)
        {
            channel.setConnectionId(super.getConnectionId());
        }
        if (super.getConnectionLock() != null)
        {
            channel.setLock(super.getConnectionLock());
        }
        synchronized (channels)
        {
            channels.add(channel);
        }
    }

    /**
     * The channels take the connection's id once a connection adopts the stream.
     */
    @Override
    public void setConnectionId(String value)
    {
        super.setConnectionId(value);
        for (DataChannel channel : getChannels())
        {
            channel.setConnectionId(value);
        }
    }

    /**
     * The channels share the connection's lock; setting it gives each channel its inner channel.
     */
    @Override
    public void setConnectionLock(Object value)
    {
        super.setConnectionLock(value);
        for (DataChannel channel : getChannels())
        {
            channel.setLock(value);
        }
    }

    public void setSessionId(String value)
    {
        sessionId = value;
    }

    public SctpTransport getSctpTransport()
    {
        return sctpTransport;
    }

    public void setSctpTransport(SctpTransport value)
    {
        sctpTransport = value;
    }

    public ReliableDataTransport getReliableTransport()
    {
        return reliableTransport;
    }

    public void setReliableTransport(ReliableDataTransport value)
    {
        reliableTransport = value;
    }

    /**
     * What the reliable transport calls with each channel that the remote peer opens: the
     * channel joins the stream, under the connection's lock, connected as its inner channel is
     * open (the connection counts the stream up once all its channels are connected).
     */
    public Callback2<InnerDataChannel> getRemoteChannelHandler()
    {
        return new Callback2<InnerDataChannel>()
        {
            @Override
            public void invoke(InnerDataChannel inner)
            {
                DataChannel channel = new DataChannel(inner, DataStream.this.getConnectionLock());
                if (inner.getState() == InnerDataChannelState.Open)
                {
                    channel.transitionState(ConnectionState.Connecting);
                    channel.transitionState(ConnectionState.Connected);
                }
                addChannel(channel);
            }
        };
    }

    /**
     * The application media description: SCTP over DTLS on UDP, the data channel format, the SCTP
     * port and the largest message the stream takes. Data streams only send and receive.
     */
    @Override
    MediaDescription createMediaDescription(SessionDescription sessionDescription, boolean useTricklePrefix, boolean requiresTricklePrefix, boolean muxDescription, BundlePolicy bundlePolicy)
    {
        MediaDescription description = new MediaDescription(new Media(MediaTypeNames.applicationName(), createEndpoint(getRtpRoute()).getPort(),
            SctpAssociation.getEmptyUsageFive(), SctpAssociation.getDataChannelUsage()));
        description.addAttribute(new SctpPortAttribute(SCTP_PORT));
        description.addAttribute(DirectionAttribute.create(MediaDirection.SendReceive));
        description.addAttribute(new SctpMaxMessageSizeAttribute(MAX_MESSAGE_SIZE));
        return description;
    }
}
