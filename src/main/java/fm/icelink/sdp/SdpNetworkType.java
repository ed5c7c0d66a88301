package fm.icelink.sdp;

import media.icelink.AddressFamily;
import media.icelink.IPUtility;

public abstract class SdpNetworkType
{
    /**
     * Any address family other than IPv4 or IPv6 throws, so callers must pass an address of one of
     * those two kinds.
     */
    public static String typeForAddress(String address)
	{
		AddressFamily addressFamily = IPUtility.getAddressFamily(address);
		if (addressFamily == AddressFamily.IPv4)
		{
			return ipv4Type();
		}
		else if (addressFamily == AddressFamily.IPv6)
		{
			return ipv6Type();
		}
		else
		{
			throw new RuntimeException(new Exception("Only IPv4 and IPv6 addresses are supported by SDP."));
		}
	}

	public static String ipv4Type()
	{
		return "IP4";
	}

	public static String ipv6Type()
	{
		return "IP6";
	}
}
