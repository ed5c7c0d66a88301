package fm.icelink;

import java.util.ArrayList;
import media.icelink.NegotiableStream;
import media.icelink.Pair;
import media.icelink.Route;
import media.icelink.SessionDescriptionPayload;
import media.icelink.Triple;
import fm.icelink.sdp.BundleGroup;
import fm.icelink.sdp.MediaStreamIdAttribute;

/**
 * Reads bundling from a description: its bundle groups, and which cores and streams the
 * bundle makes redundant or leaves out.
 */
public class Bundling
{
    /**
     * The bundle groups of the description that hold at least one of the streams.
     */
    public static BundleGroup[] getBundleGroups(SessionDescriptionPayload description, NegotiableStream[] streams)
    {
        ArrayList<BundleGroup> list = new ArrayList<BundleGroup>();
        BundleGroup[] groups = description.getSdpMessage().getBundleGroups();
        if (groups != null)
        {
            for (BundleGroup group : groups)
            {
                if (group != null && find(streams, group.getPrimary()) != null)
                {
                    list.add(group);
                }
            }
        }
        return list.toArray(new BundleGroup[0]);
    }

    /**
     * For each stream the first bundle group takes in besides its primary: its own core, the
     * primary's core and its media index, when the two cores differ. Second, the streams the group
     * leaves out, which keep their own core.
     */
    public static Pair<Triple<Route, Route, Integer>[], NegotiableStream[]> resolve(SessionDescriptionPayload description, NegotiableStream[] streams, boolean local)
    {
        ArrayList<Triple<Route, Route, Integer>> disabled = new ArrayList<Triple<Route, Route, Integer>>();
        ArrayList<NegotiableStream> unbundled = new ArrayList<NegotiableStream>();
        BundleGroup[] groups = getBundleGroups(description, streams);
        BundleGroup group = groups.length > 0 ? groups[0] : null;
        NegotiableStream primary = group == null ? null : find(streams, group.getPrimary());
        for (NegotiableStream stream : streams)
        {
            if (stream == primary)
            {
                continue;
            }
            if (group != null && contains(group.getMids(), stream.getMediaId()))
            {
                Route own = stream.getRtpRoute();
                Route shared = primary.getRtpRoute();
                if (own != null && shared != null && own != shared)
                {
                    disabled.add(new Triple<Route, Route, Integer>(own, shared, stream.getIndex()));
                }
            }
            else
            {
                unbundled.add(stream);
            }
        }
        @SuppressWarnings("unchecked")
        Triple<Route, Route, Integer>[] cores = disabled.toArray(new Triple[0]);
        return new Pair<Triple<Route, Route, Integer>[], NegotiableStream[]>(cores, unbundled.toArray(new NegotiableStream[0]));
    }

    private static NegotiableStream find(NegotiableStream[] streams, fm.icelink.sdp.MediaDescription section)
    {
        MediaStreamIdAttribute mid = section == null ? null : section.getMediaStreamId();
        for (NegotiableStream stream : streams)
        {
            if (mid != null && mid.getIdentifier().equals(stream.getMediaId()))
            {
                return stream;
            }
        }
        return null;
    }

    private static boolean contains(String[] mids, String mid)
    {
        for (String value : mids)
        {
            if (value.equals(mid))
            {
                return true;
            }
        }
        return false;
    }
}
