/*
 * Maps an address string to the SDP network type token, "IP4" or "IP6", by asking AddressConverter
 * for its address family; any other family raises a RuntimeException instead of returning a token.
 */
package fm.icelink.sdp;

import media.icelink.AddressConverter;
import media.icelink.AddressType;

public abstract class SdpNetworkType
{
    public static String typeForAddress(String address)
	{
		AddressType addressFamily = AddressConverter.getAddressType(address);
		if (addressFamily == AddressType.IPv4)
		{
			return ipv4Type();
		}
		else if (addressFamily == AddressType.IPv6)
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
