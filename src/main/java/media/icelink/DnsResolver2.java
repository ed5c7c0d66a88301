/*
 * Looks up every IP address of a host name and hands the address strings, together with the
 * caller's state object, to the callback. The lookup and the callback both run in the handler
 * given to a BackgroundWorker, which resolveAsync starts before it returns.
 */
package media.icelink;

import java.net.InetAddress;
import java.util.ArrayList;

public class DnsResolver2 {
	private String hostname;
	private BiAction<String[], Object> callback;
	private Object state;

	public DnsResolver2(String hostname, BiAction<String[], Object> callback, Object state) {
		this.hostname = hostname;
		this.callback = callback;
		this.state = state;
	}

	public void resolveAsync(boolean b) {
		BackgroundWorker worker = new BackgroundWorker(new Handler2<BackgroundWorker>() {
			@Override
			public void invoke(BackgroundWorker callback_value) {
				ArrayList<String> addresses = new ArrayList<String>();
				try
				{
					for (InetAddress address : InetAddress.getAllByName(hostname))
					{
						addresses.add(address.getHostAddress());
					}
				} catch (Exception ex) {
					// A failed lookup is logged and the callback still runs;
					// InetAddress.getAllByName throws before any address is added, so the array is
					// then empty.
					Log.error(Strings.format("Could not resolve DNS name '{0}'.", hostname), ex);
				}
				callback.invoke(addresses.toArray(new String[addresses.size()]), state);
			}
		});
		worker.start();
	}
}
