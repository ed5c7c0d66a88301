package media.icelink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import fm.icelink.Candidate;
import fm.icelink.DescriptionNegotiator;
import fm.icelink.sdp.BundleGroup;
import fm.icelink.sdp.GroupAttribute;
import fm.icelink.sdp.Media;
import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaStreamIdAttribute;
import fm.icelink.sdp.Origin;
import fm.icelink.sdp.SdpAttribute;
import fm.icelink.sdp.SessionDescription;
import fm.icelink.sdp.sctp.SctpMaxMessageSizeAttribute;
import fm.icelink.sdp.sctp.SctpPortAttribute;
import fm.icelink.sdp.rtp.RtpHeaderAttribute;

/**
 * A connection's SDP negotiator. An offer lists each stream's media section in index order
 * (the kind's section, media id, direction, ICE credentials and candidates, DTLS fingerprint and
 * setup role, RTCP multiplexing, and for data the SCTP application section) with one bundle
 * group; an answer matches the offer's sections one by one. A remote description gives each
 * stream's negotiator the remote parameters; the description that completes the exchange (an
 * answer) settles each stream's negotiated description and applies it to the stream.
 */
public class SdpNegotiator extends DescriptionNegotiator<NegotiableStream, AudioStream, VideoStream, DataStream, DataChannel>
{
    private final String tieBreaker = Long.toString(ThreadSafeRandom.nextLong() & Long.MAX_VALUE);
    private long sessionVersion;
    private NegotiableStream[] streams = new NegotiableStream[0];
    private final HashMap<String, StreamNegotiator> negotiators = new HashMap<String, StreamNegotiator>();
    private SessionDescriptionPayload localDescription;
    private SessionDescriptionPayload remoteDescription;
    private boolean negotiated;
    private final ArrayList<Candidate> remoteCandidates = new ArrayList<Candidate>();
    private final ArrayList<Pair<NegotiableStream, Integer>> multiplexedStreams = new ArrayList<Pair<NegotiableStream, Integer>>();

    public String getTieBreaker()
    {
        return tieBreaker;
    }

    public SessionDescriptionPayload getRemoteDescription()
    {
        return remoteDescription;
    }

    /**
     * The candidates that the last remote description carried.
     */
    public Candidate[] getRemoteCandidates()
    {
        return remoteCandidates.toArray(new Candidate[0]);
    }

    /**
     * The streams whose RTCP the last completed exchange multiplexed onto RTP, each with its
     * media index.
     */
    public ArrayList<Pair<NegotiableStream, Integer>> getMultiplexedStreams()
    {
        return new ArrayList<Pair<NegotiableStream, Integer>>(multiplexedStreams);
    }

    /**
     * Drops what the previous description left (its remote candidates and multiplexed streams).
     */
    public void clearPending()
    {
        remoteCandidates.clear();
        multiplexedStreams.clear();
    }

    /**
     * Takes the connection's streams in index order; a stream without a media id gets its index.
     */
    public void updateStreams(AudioStream[] audioStreams, VideoStream[] videoStreams, DataStream[] dataStreams)
    {
        ArrayList<NegotiableStream> list = new ArrayList<NegotiableStream>();
        list.addAll(Arrays.asList(audioStreams));
        list.addAll(Arrays.asList(videoStreams));
        list.addAll(Arrays.asList(dataStreams));
        NegotiableStream[] sorted = list.toArray(new NegotiableStream[0]);
        Arrays.sort(sorted, new Comparator<NegotiableStream>()
        {
            @Override
            public int compare(NegotiableStream a, NegotiableStream b)
            {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });
        for (int index = 0; index < sorted.length; index++)
        {
            if (sorted[index].getMediaId() == null)
            {
                sorted[index].setMediaId(String.valueOf(sorted[index].getIndex()));
            }
            setMediaIndex(sorted[index].getIndex(), index);
        }
        streams = sorted;
    }

    /**
     * Takes the streams and a remote description: returns the sections that no local stream
     * answers (as remote streams to add) and, when it renegotiates, the local streams whose
     * sections the remote peer turned down (port 0).
     */
    public Pair<RemoteStream[], Object[]> processRemoteStreams(SessionDescriptionPayload description, AudioStream[] audioStreams, VideoStream[] videoStreams, DataStream[] dataStreams)
    {
        updateStreams(audioStreams, videoStreams, dataStreams);
        description.setRenegotiation(negotiated);
        MediaDescription[] sections = description.getSdpMessage().getMediaDescriptions();
        ArrayList<RemoteStream> added = new ArrayList<RemoteStream>();
        ArrayList<Object> removed = new ArrayList<Object>();
        for (int index = 0; index < sections.length; index++)
        {
            Media media = sections[index].getMedia();
            if (index >= streams.length)
            {
                if (media.getPort() != 0)
                {
                    MediaStreamIdAttribute mid = sections[index].getMediaStreamId();
                    added.add(new RemoteStream(fm.icelink.sdp.MediaTypeNames.fromName(media.getMediaType()), index, mid == null ? null : mid.getIdentifier()));
                }
            }
            else if (negotiated && media.getPort() == 0)
            {
                removed.add(streams[index]);
            }
            else if (description.isOffer() && sections[index].getMediaStreamId() != null)
            {
                // The answering stream takes the offer's media id, which the bundle group names.
                streams[index].setMediaId(sections[index].getMediaStreamId().getIdentifier());
            }
            if (index < streams.length && streams[index] instanceof MediaStream)
            {
                // The stream takes the remote section's header extensions; an answer gives them the offer's ids.
                MediaStream stream = (MediaStream) streams[index];
                SdpAttribute[] extMaps = sections[index].getRtpExtMaps();
                stream.setHeaderExtensions(Arrays.copyOf(extMaps, extMaps.length, RtpHeaderAttribute[].class));
                if (description.isOffer())
                {
                    // The answering stream's formats take the offer's payload types before its RTP transport maps them.
                    stream.takePayloadTypes(sections[index]);
                }
            }
        }
        return new Pair<RemoteStream[], Object[]>(added.toArray(new RemoteStream[0]), removed.toArray());
    }

    public void createOffer(NegotiationOptions options, Promise<SessionDescriptionPayload> promise)
    {
        try
        {
            SessionDescription sdp = newSessionDescription(options);
            ArrayList<String> mids = new ArrayList<String>();
            for (NegotiableStream stream : streams)
            {
                Chunk2 description = describe(stream, sdp, options, stream.getKeyMaterial());
                description.setRtcpMux(stream.getType() != MediaKind.Application);
                MediaDescription section = negotiatorFor(stream).applyLocalStreamAttributes(description, sdp, isEncrypted(stream), negotiated);
                sdp.addMediaDescription(section);
                mids.add(stream.getMediaId());
            }
            if (options.getBundlePolicy() != BundlePolicy.Disabled && mids.size() > 0)
            {
                sdp.addAttribute(new GroupAttribute("BUNDLE", mids.toArray(new String[0])));
            }
            promise.resolve(newPayload(sdp, DescriptionType.Offer));
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
    }

    /**
     * Answers the remote offer section by section: a section that no local stream answers is
     * turned down with port 0; the DTLS setup role is the opposite of an explicit remote one, or
     * the stream's initial role's side for actpass; the direction is what both sides allow.
     */
    public void createAnswer(NegotiationOptions options, Promise<SessionDescriptionPayload> promise)
    {
        try
        {
            if (remoteDescription == null || !remoteDescription.isOffer())
            {
                throw new RuntimeException(new Exception("Cannot create an answer without a remote offer."));
            }
            SessionDescription offer = remoteDescription.getSdpMessage();
            MediaDescription[] offered = offer.getMediaDescriptions();
            SessionDescription sdp = newSessionDescription(options);
            ArrayList<String> mids = new ArrayList<String>();
            for (int index = 0; index < offered.length; index++)
            {
                MediaStreamIdAttribute mid = offered[index].getMediaStreamId();
                if (index >= streams.length || offered[index].getMedia().getPort() == 0)
                {
                    Media media = offered[index].getMedia();
                    MediaDescription rejected = new MediaDescription(new Media(media.getMediaType(), 0, media.getProtocol(), media.getFormats()));
                    if (mid != null)
                    {
                        rejected.addAttribute(new MediaStreamIdAttribute(mid.getIdentifier()));
                    }
                    sdp.addMediaDescription(rejected);
                    continue;
                }
                NegotiableStream stream = streams[index];
                if (mid != null)
                {
                    stream.setMediaId(mid.getIdentifier());
                }
                StreamNegotiator negotiator = negotiatorFor(stream);
                RoleResolver keys = stream.getKeyMaterial();
                RoleResolver answerKeys = keys == null ? null : new RoleResolver(answerRole(negotiator.getRemoteDtlsParameters(), keys), keys.getRoles());
                Chunk2 description = describe(stream, sdp, options, answerKeys);
                description.setDirection(answerDirection(stream.getDirection(), negotiator.getRemoteDirection()));
                description.setRtcpMux(stream.getType() != MediaKind.Application && negotiator.getRemoteRtcpMux());
                MediaDescription section = negotiator.applyLocalStreamAttributes(description, sdp, isEncrypted(stream) && negotiator.isDtlsSupported(), negotiated);
                sdp.addMediaDescription(section);
                if (mid != null && isBundled(offer, mid.getIdentifier()))
                {
                    mids.add(mid.getIdentifier());
                }
            }
            if (options.getBundlePolicy() != BundlePolicy.Disabled && mids.size() > 0)
            {
                sdp.addAttribute(new GroupAttribute("BUNDLE", mids.toArray(new String[0])));
            }
            promise.resolve(newPayload(sdp, DescriptionType.Answer));
        }
        catch (Exception ex)
        {
            promise.reject(ex);
        }
    }

    /**
     * Keeps a local description; checks a remote one section by section against the streams and
     * keeps its parameters and candidates.
     */
    @Override
    public Failure setDescription(SessionDescriptionPayload description, boolean local)
    {
        if (local)
        {
            localDescription = description;
            return null;
        }
        MediaDescription[] sections = description.getSdpMessage().getMediaDescriptions();
        ArrayList<Candidate> candidates = new ArrayList<Candidate>();
        for (int index = 0; index < sections.length && index < streams.length; index++)
        {
            NegotiableStream stream = streams[index];
            if (sections[index].getMedia().getPort() == 0)
            {
                continue;
            }
            boolean encrypted = isEncrypted(stream);
            Failure failure = negotiatorFor(stream).validateRemoteStream(new RemoteStream(stream.getType(), index, stream.getMediaId()), description.getSdpMessage(), index,
                encrypted && stream.getRequirement() == EncryptionRequirement.Required, encrypted, negotiated);
            if (failure != null)
            {
                return failure;
            }
            for (Candidate candidate : negotiatorFor(stream).getRemoteCandidates())
            {
                candidates.add(new Candidate(candidate.getSdpCandidateAttribute(), stream.getIndex()));
            }
        }
        remoteDescription = description;
        remoteCandidates.clear();
        remoteCandidates.addAll(candidates);
        return null;
    }

    /**
     * Settles the exchange once the description completes it (an answer): each stream gets its
     * negotiated description and applies it, and the streams whose RTCP both sides multiplex are
     * listed. Returns whether the exchange is complete.
     */
    public boolean acceptDescription(SessionDescriptionPayload description, boolean local)
    {
        if (description.isOffer() || localDescription == null || remoteDescription == null)
        {
            return false;
        }
        SessionDescription answer = description.getSdpMessage();
        SessionDescription localSdp = localDescription.getSdpMessage();
        BundleGroup[] groups = answer.getBundleGroups();
        boolean hasBundle = groups != null && groups.length > 0 && groups[0] != null;
        MediaDescription[] answered = answer.getMediaDescriptions();
        for (int index = 0; index < streams.length; index++)
        {
            NegotiableStream stream = streams[index];
            StreamNegotiator negotiator = negotiatorFor(stream);
            boolean disabled = index >= answered.length || answered[index].getMedia().getPort() == 0;
            MediaDescription[] localSections = localSdp.getMediaDescriptions();
            boolean rtcpMux = !disabled && index < localSections.length && localSections[index].getRtcpMux() && negotiator.getRemoteRtcpMux();
            if (!disabled)
            {
                // The group's first stream carries the bundle; the others are bundled onto it.
                boolean bundled = hasBundle && isBundled(answer, stream.getMediaId()) && !stream.getMediaId().equals(groups[0].getMids()[0]);
                stream.setNegotiatedDescription(negotiate(stream, negotiator, local, bundled));
            }
            stream.setDisabled(disabled);
            stream.applyDescription(disabled, hasBundle, rtcpMux);
            if (rtcpMux && stream.getType() != MediaKind.Application && stream.getRtcpRoute() != null && stream.getRtcpRoute() != stream.getRtpRoute())
            {
                multiplexedStreams.add(new Pair<NegotiableStream, Integer>(stream, index));
            }
        }
        negotiated = true;
        return true;
    }

    private NegotiatedDescription negotiate(NegotiableStream stream, StreamNegotiator negotiator, boolean localAnswer, boolean bundled)
    {
        NegotiatedDescription description = new NegotiatedDescription();
        boolean dtls = isEncrypted(stream) && negotiator.isDtlsSupported();
        description.setBundleEnabled(bundled);
        description.setSupportsBundle(stream.getSupportsBundle() && bundled);
        description.setFallbackAllowed(stream.getFallbackAllowed());
        description.setEncryptionMode(dtls ? stream.getEncryptionMode() : EncryptionMode.Null);
        RoleResolver remote = negotiator.getRemoteDtlsParameters();
        if (remote != null && localAnswer && remote.getCurrentRole() == ConnectionRole.Auto)
        {
            // The remote offer left the role open (actpass); the answer took one, so the remote
            // side has the other.
            ConnectionRole answered = answerRole(remote, stream.getKeyMaterial());
            remote = new RoleResolver(answered == ConnectionRole.Client ? ConnectionRole.Server : ConnectionRole.Client, remote.getRoles());
        }
        description.setLocalKey(remote);
        description.setRtpParameters(negotiator.getRemoteParameters());
        description.setRtcpParameters(negotiator.getRemoteParameters());
        // The offerer controls ICE.
        description.setSessionBundle(localAnswer ? IceRole.Controlled : IceRole.Controlling);
        description.setCertificate(stream.getCertificate());
        description.setRemoteCertificate(stream.getRemoteCertificate());
        description.setNegotiatedFlag(true);
        description.setDirection(answerDirection(stream.getDirection(), negotiator.getRemoteDirection()));
        return description;
    }

    /**
     * The stream's description for its section: kind, media id, direction, ICE credentials and
     * candidates, DTLS parameters, and what its kind builds (a data stream's SCTP port and largest
     * message, a media stream's section).
     */
    private Chunk2 describe(NegotiableStream stream, SessionDescription sdp, NegotiationOptions options, RoleResolver dtlsParameters)
    {
        MediaDescription kindSection = stream.createMediaDescription(sdp, options.getTrickleMode() != TrickleMode.NotSupported, false,
            stream.getType() != MediaKind.Application, options.getBundlePolicy());
        Chunk2 description;
        if (stream.getType() == MediaKind.Application)
        {
            SequenceState data = new SequenceState();
            SctpPortAttribute port = kindSection.getSctpPort();
            SctpMaxMessageSizeAttribute maxMessageSize = kindSection.getSctpMaxMessageSize();
            data.setRetries(port != null ? port.getPort() : 5000);
            data.setTimeout(maxMessageSize != null ? maxMessageSize.getMaxMessageSize() : Defaults.getDefaultMaxMessageSize());
            description = data;
        }
        else
        {
            description = new MediaFormatDescriptor();
            description.setMediaDescription(kindSection);
        }
        description.setType(stream.getType());
        description.setMediaId(stream.getMediaId());
        description.setDirection(stream.getDirection());
        description.setIceParameters(stream.getLocalParameters());
        description.setCandidates(stream.getLocalCandidates());
        description.setDtlsParameters(isEncrypted(stream) ? dtlsParameters : null);
        return description;
    }

    private StreamNegotiator negotiatorFor(NegotiableStream stream)
    {
        StreamNegotiator negotiator = negotiators.get(stream.getId());
        if (negotiator == null)
        {
            negotiator = stream.getType() == MediaKind.Application ? new DataStreamNegotiator() : new StreamNegotiator();
            negotiators.put(stream.getId(), negotiator);
        }
        return negotiator;
    }

    private static boolean isEncrypted(NegotiableStream stream)
    {
        return stream.getRequirement() != EncryptionRequirement.Disabled;
    }

    private static boolean isBundled(SessionDescription description, String mid)
    {
        BundleGroup[] groups = description.getBundleGroups();
        for (BundleGroup group : groups == null ? new BundleGroup[0] : groups)
        {
            if (group != null && Arrays.asList(group.getMids()).contains(mid))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The role this side takes against the remote setup role: the opposite of an explicit one,
     * for actpass the side of the stream's initial role (client unless it is server).
     */
    static ConnectionRole answerRole(RoleResolver remote, RoleResolver local)
    {
        ConnectionRole remoteRole = remote == null ? ConnectionRole.Auto : remote.getCurrentRole();
        if (remoteRole == ConnectionRole.Client)
        {
            return ConnectionRole.Server;
        }
        if (remoteRole == ConnectionRole.Server)
        {
            return ConnectionRole.Client;
        }
        return local != null && local.getInitialRole() == ConnectionRole.Server ? ConnectionRole.Server : ConnectionRole.Client;
    }

    /**
     * What this side may do given its own direction and the remote one: it sends only if it
     * wants to and the remote receives, and receives only if it wants to and the remote sends.
     */
    static MediaDirection answerDirection(MediaDirection local, MediaDirection remote)
    {
        boolean send = (local == MediaDirection.SendReceive || local == MediaDirection.SendOnly)
            && (remote == MediaDirection.SendReceive || remote == MediaDirection.ReceiveOnly);
        boolean receive = (local == MediaDirection.SendReceive || local == MediaDirection.ReceiveOnly)
            && (remote == MediaDirection.SendReceive || remote == MediaDirection.SendOnly);
        return send ? (receive ? MediaDirection.SendReceive : MediaDirection.SendOnly) : (receive ? MediaDirection.ReceiveOnly : MediaDirection.Inactive);
    }

    private SessionDescription newSessionDescription(NegotiationOptions options)
    {
        return new SessionDescription(new Origin("-", getSessionId(), ++sessionVersion, "IN", "IP4", "0.0.0.0"), options.getName());
    }

    private SessionDescriptionPayload newPayload(SessionDescription sdp, DescriptionType role)
    {
        SessionDescriptionPayload payload = new SessionDescriptionPayload();
        payload.setSdpMessage(sdp);
        payload.setRole(role);
        payload.setTieBreaker(tieBreaker);
        payload.setRenegotiation(negotiated);
        return payload;
    }
}
