package fm.icelink.sdp.ice;

import media.icelink.StringParser;
import media.icelink.IntegerFormatter;
import media.icelink.StringBuilderUtil;
import media.icelink.Strings;

public class RemoteCandidate {
	private int component;
	private String address;
	private int port;
	
	public RemoteCandidate(int component, String address, int port) {
		// Only the address is checked; component and port are stored without range checks.
		if (address == null) {
			throw new RuntimeException(new Exception("connectionAddress cannot be null."));
		}
		this.setComponent(component);
		this.setAddress(address);
		this.setPort(port);
	}
	
	public static RemoteCandidate parse(String line) {
		// The split must yield at least three entries, or reading parts[2] throws.
		String[] parts = Strings.split(line, new char[] { });
		return new RemoteCandidate(
			StringParser.parseInt(parts[0]),
			parts[1],
			StringParser.parseInt(parts[2])
		);
	}
	
	private void setComponent(int component) {
		this.component = component;
	}
	
	private void setAddress(String address) {
		this.address = address;
	}
	
	private void setPort(int port) {
		this.port = port;
	}
	
	public int getComponent() {
		return this.component;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	public int getPort() {
		return this.port;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		StringBuilderUtil.append(str, IntegerFormatter.format(this.getComponent()));
		StringBuilderUtil.append(str, " ");
		StringBuilderUtil.append(str, this.getAddress());
		StringBuilderUtil.append(str, " ");
		StringBuilderUtil.append(str, IntegerFormatter.format(this.getPort()));
		return str.toString();
	}
}
