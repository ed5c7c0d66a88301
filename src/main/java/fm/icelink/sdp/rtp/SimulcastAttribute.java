/*
 * Holds a simulcast line as two optional arrays of stream lists, one for each direction. parse
 * walks the tokens as direction/value pairs and passes each value to parseStreams. buildValue runs
 * streamsToString on each non-null array and joins the results with a space. A direction missing
 * from the text stays null and is left out when writing.
 */
package fm.icelink.sdp.rtp;

import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

import java.util.ArrayList;

/**
 * An a=simulcast attribute ("send h;~m,l recv r"): for each direction ([[RtpDirections]]), the
 * streams separated by ';', each a list of alternatives separated by ','; '~' marks a paused one.
 */
public class SimulcastAttribute extends SdpAttribute {
	private SimulcastStreamList[] sendStreams;
	private SimulcastStreamList[] receiveStreams;

	public SimulcastAttribute(SimulcastStreamList[] sendStreams, SimulcastStreamList[] receiveStreams) {
		super.setAttributeType(AttributeType.SimulcastAttribute);
		super.setAttributeScope(AttributeScope.Normal);
		this.sendStreams = sendStreams;
		this.receiveStreams = receiveStreams;
	}

	public static SimulcastAttribute parse(String value) {
		String[] parts = Strings.split(value, new char[] {});
		SimulcastStreamList[] send = null;
		SimulcastStreamList[] receive = null;
		// Tokens are taken two at a time. A pair whose first token is neither direction is
		// skipped, a lone last token is ignored, and a repeated direction keeps its last value.
		for (int i = 0; i + 1 < parts.length; i += 2) {
			if (RtpDirections.getSend().equals(parts[i])) {
				send = parseStreams(parts[i + 1]);
			} else if (RtpDirections.getRecv().equals(parts[i])) {
				receive = parseStreams(parts[i + 1]);
			}
		}
		return new SimulcastAttribute(send, receive);
	}

	private static SimulcastStreamList[] parseStreams(String text) {
		ArrayList<SimulcastStreamList> lists = new ArrayList<SimulcastStreamList>();
		// ';' separates the streams and ',' separates the alternatives within one stream. For
		// example, "h;~m,l" gives two lists: ["h"] and ["m" paused, "l"].
		for (String list : text.split(";")) {
			ArrayList<SimulcastStream> streams = new ArrayList<SimulcastStream>();
			for (String id : list.split(",")) {
				// The '~' is removed from the id and kept as the paused flag, which
				// streamsToString turns back into the prefix.
				streams.add(id.startsWith("~") ? new SimulcastStream(id.substring(1), true) : new SimulcastStream(id));
			}
			lists.add(new SimulcastStreamList(streams.toArray(new SimulcastStream[0])));
		}
		return lists.toArray(new SimulcastStreamList[0]);
	}

	private static String streamsToString(SimulcastStreamList[] lists) {
		String[] items = new String[lists.length];
		for (int i = 0; i < lists.length; i++) {
			SimulcastStream[] streams = lists[i].getStreams();
			String[] ids = new String[streams.length];
			for (int j = 0; j < streams.length; j++) {
				ids[j] = streams[j].getPaused() ? "~" + streams[j].getId() : streams[j].getId();
			}
			items[i] = Strings.join(",", ids);
		}
		return Strings.join(";", items);
	}

	public SimulcastStreamList[] getSendStreams() {
		return sendStreams;
	}

	public SimulcastStreamList[] getReceiveStreams() {
		return receiveStreams;
	}

	@Override
	protected String buildValue() {
		ArrayList<String> parts = new ArrayList<String>();
		// When both directions are present, send is written before receive, whatever order the
		// parsed text had.
		if (sendStreams != null) {
			parts.add(RtpDirections.getSend() + " " + streamsToString(sendStreams));
		}
		if (receiveStreams != null) {
			parts.add(RtpDirections.getRecv() + " " + streamsToString(receiveStreams));
		}
		return Strings.join(" ", parts.toArray(new String[0]));
	}
}
