/*
 * Negotiates an SCTP data stream in SDP. validateRemoteStream runs the parent checks and rejects
 * any direction other than SendReceive or a peer without DTLS support. It then stores the remote
 * SCTP port and max message size in this object's fields. applyLocalStreamAttributes requires
 * local DTLS parameters and writes the local media line's protocol, format, media name, port,
 * SendReceive direction and max message size. The getters report the values from the last remote
 * validation.
 */
package media.icelink;

import fm.icelink.sdp.Media;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaTypeNames;
import fm.icelink.sdp.DirectionAttribute;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.sctp.SctpAssociation;
import fm.icelink.sdp.sctp.SctpMapAttribute;
import fm.icelink.sdp.sctp.SctpMaxMessageSizeAttribute;
import fm.icelink.sdp.sctp.SctpPortAttribute;

class DataStreamNegotiator extends StreamNegotiator
{
    /**
     * Stays -1 when the remote omits the attribute and uses neither recognised protocol.
     */
    private long maxMessageSize;
    
    private void setMaxMessageSize(long value)
    {
        maxMessageSize = value;
    }
    
    public long getMaxMessageSize()
    {
        return maxMessageSize;
    }
    
    /**
     * Starts at zero and changes only when a remote description carries an sctp-port or sctpmap
     * attribute.
     */
    private int sctpPort;

    public int getSctpPort()
    {
        return sctpPort;
    }

    public void setSctpPort(int value)
    {
        sctpPort = value;
    }
    
    public DataStreamNegotiator()
    {
        super();
    }
    
    @Override
    public Failure validateRemoteStream(RemoteStream remoteStream, SessionDescription remoteDescription, int mediaDescriptionIndex, boolean expectEncryption, boolean encryptionSupported, boolean renegotiating)
    {
        // The parent checks run first, and their failure is returned unchanged with no field
        // updated.
        Failure failure = super.validateRemoteStream(remoteStream, remoteDescription, mediaDescriptionIndex, expectEncryption, encryptionSupported, renegotiating);
        if (failure != null)
        {
            return failure;
        }

        MediaDescription mediaDescription = remoteDescription.getMediaDescriptions()[mediaDescriptionIndex];
        
        // validate direction
        Enum direction = mediaDescription.getDirection();
        // An Unset direction falls back to the value from remoteDescription and then to
        // SendReceive, so a description with no direction anywhere is accepted.
        if (Asn1Utils.areEqual(direction, MediaDirection.Unset))
        {
            direction = remoteDescription.getIceCredentials();
        }
        if (Asn1Utils.areEqual(direction, MediaDirection.Unset))
        {
            direction = MediaDirection.SendReceive;
        }
        // Any other resolved direction fails with StreamDirectionMismatch, and the message names
        // that direction.
        if (!Asn1Utils.areEqual(direction, MediaDirection.SendReceive))
        {
            return new Failure(FailureType.StreamDirectionMismatch, new Exception(
                Strings.format("Data streams only support SendReceive direction; however, remote peer supplied {0} direction.",
                direction.toString()
            )));
        }
        
        // validate encryption
        if (!super.isDtlsSupported())
        {
            return new Failure(FailureType.StreamEncryptionMismatch, new Exception("Data streams must use Dtls encryption; however, the remote peer does not support it."));
        }
        
        // extract port from remote description
        int port = this.getSctpPort();
        SctpPortAttribute portAttribute = mediaDescription.getSctpPort();
        SctpMapAttribute mapAttribute = mediaDescription.getSctpMap();
        // The sctp-port attribute wins over sctpmap, and with neither the previously stored port
        // is kept.
        if (portAttribute != null)
        {
            port = portAttribute.getPort();
        }
        else if (mapAttribute != null)
        {
            port = mapAttribute.getPort();
        }
        this.setSctpPort(port);
        
        // extract max message size
        long maxMessageSize = -1L;
        // -1 marks the attribute as absent, which keeps it distinct from an explicit 0.
        SctpMaxMessageSizeAttribute maxMessageSizeAttribute = mediaDescription.getSctpMaxMessageSize();
        if (maxMessageSizeAttribute != null)
        {
            maxMessageSize = maxMessageSizeAttribute.getMaxMessageSize();
        }

        // determine negotiated max message size
        if ((Asn1Utils.areEqual(mediaDescription.getMedia().getProtocol(), SctpAssociation.getEmptyUsageFive())) ||
            (Asn1Utils.areEqual(mediaDescription.getMedia().getProtocol(), SctpAssociation.getEmptyUsageFour())))
        {
            // For the two recognised protocols, absent becomes 64000 and 0 becomes the library
            // default, while any other value, e.g. 262144, is kept as sent.
            if (maxMessageSize == -1L)
            {
                maxMessageSize = 64000L;
            }
            else if (maxMessageSize == 0L)
            {
                maxMessageSize = Defaults.getDefaultMaxMessageSize();
            }
        }
        this.setMaxMessageSize(maxMessageSize);
        
        // failure is always null here, so success returns null.
        return failure;
    }

    @Override
    public MediaDescription applyLocalStreamAttributes(Chunk2 localStream, SessionDescription localDescription, boolean encryptionSupported, boolean renegotiating)
    {
        MediaDescription mediaDescription = super.applyLocalStreamAttributes(localStream, localDescription, encryptionSupported, renegotiating);
        // This check comes after the parent builds the description but before any attribute is
        // added, so missing DTLS parameters throw instead of returning a description.
        if (localStream.getDtlsParameters() == null)
        {
            throw new RuntimeException(new Exception("Dtls is mandatory for Data Streams, but local Dtls parameters were not set prior to signalling exchnage."));
        }

        // localStream must be a SequenceState or this cast throws ClassCastException, and its
        // getRetries and getTimeout values become the advertised port and max message size.
        SequenceState sequenceState = (SequenceState)localStream;
        Media media = mediaDescription.getMedia();
        media.setProtocol(SctpAssociation.getEmptyUsageFive());
        media.setFormat(SctpAssociation.getDataChannelUsage());
        media.setMediaName(MediaTypeNames.applicationName());
        int port = sequenceState.getRetries();
        mediaDescription.addAttribute(new SctpPortAttribute(port));
        mediaDescription.addAttribute(DirectionAttribute.create(MediaDirection.SendReceive));
        mediaDescription.addAttribute(new SctpMaxMessageSizeAttribute(sequenceState.getTimeout()));
        
        return mediaDescription;
    }
}
