package media.icelink;

import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Converts IP address text to and from its bytes. Only IP literals are taken: no name is
 * looked up.
 */
public class AddressConverter
{
	private static final Pattern ipv4Literal = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
	private static final Pattern ipv6Literal = Pattern.compile("\\[?[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*\\]?");

	/**
	 * The 4 or 16 bytes of an IP literal; throws for any other text.
	 */
	public static byte[] toBytes(String address)
	{
		if (address != null && ipv4Literal.matcher(address).matches())
		{
			String[] parts = address.split("\\.");
			byte[] bytes = new byte[4];
			for (int i = 0; i < 4; i++)
			{
				int part = Integer.parseInt(parts[i]);
				if (part > 255)
				{
					throw new IllegalArgumentException("Not an IP address: " + address);
				}
				bytes[i] = (byte)part;
			}
			return bytes;
		}
		if (address == null || !ipv6Literal.matcher(address).matches())
		{
			throw new IllegalArgumentException("Not an IP address: " + address);
		}
		try
		{
			// In brackets the text is only ever read as an IPv6 literal, never looked up.
			return InetAddress.getByName(address.startsWith("[") ? address : "[" + address + "]").getAddress();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Not an IP address: " + address, ex);
		}
	}

	/**
	 * The text of a 4- or 16-byte address; throws for any other length.
	 */
	public static String fromBytes(byte[] bytes)
	{
		try
		{
			return InetAddress.getByAddress(bytes).getHostAddress();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Not an IP address.", ex);
		}
	}

	/**
	 * IPv4 or IPv6 for an IP literal, else null.
	 */
	public static AddressType getAddressType(String address)
	{
		try
		{
			return toBytes(address).length == 4 ? AddressType.IPv4 : AddressType.IPv6;
		}
		catch (IllegalArgumentException ex)
		{
			return null;
		}
	}

	/**
	 * The canonical text of an IP literal; other text (a host name) is returned as given.
	 */
	public static String normalize(String address)
	{
		try
		{
			return fromBytes(toBytes(address));
		}
		catch (IllegalArgumentException ex)
		{
			return address;
		}
	}
}
