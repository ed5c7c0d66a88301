/*
 * Holds the remote candidates of a transport-scoped attribute whose value is a flat run of tokens.
 * parse groups the tokens three at a time, rejoins each group with spaces and hands it to
 * RemoteCandidate.parse; buildValue joins each candidate's text with spaces, producing the same
 * flat form.
 */
package fm.icelink.sdp.ice;

import media.icelink.ArrayLengths;
import media.icelink.StringArrays;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

import java.util.ArrayList;

public class RemoteCandidatesAttribute extends SdpAttribute {
	private RemoteCandidate[] candidates;
	
	private RemoteCandidatesAttribute() {
		this.setAttributeType(AttributeType.IceRemoteCandidatesAttribute);
		this.setAttributeScope(AttributeScope.Transport);
	}
	
	public static RemoteCandidatesAttribute parse(String value) {
		String[] lines = Strings.split(value, new char[] { });
		ArrayList<RemoteCandidate> remoteCandidates = new ArrayList<RemoteCandidate>();
		// each candidate takes three tokens: component, address and port
		for (int i = 0; i < ArrayLengths.objectArrayLength(lines); i += 3) {
			remoteCandidates.add(RemoteCandidate.parse(Strings.join(" ", StringArrays.subArray(lines, i, 3))));
		}
		RemoteCandidatesAttribute attribute = new RemoteCandidatesAttribute();
		attribute.setCandidates(remoteCandidates.toArray(new RemoteCandidate[0]));
		return attribute;
	}
	
	private void setCandidates(RemoteCandidate[] candidates) {
		this.candidates = candidates;
	}
	
	@Override
	protected String buildValue() {
		String[] lines = new String[ArrayLengths.objectArrayLength(this.getCandidates())];
		for (int i = 0; i < ArrayLengths.objectArrayLength(this.getCandidates()); i ++) {
			lines[i] = this.getCandidates()[i].toString();
		}
		return Strings.join(" ", lines);
	}
	
	public RemoteCandidate[] getCandidates() {
		return this.candidates;
	}
}
