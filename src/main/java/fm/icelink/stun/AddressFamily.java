/*
 * Supplies the address-family byte codes read and written by STUN address attributes.
 */
package fm.icelink.stun;

public class AddressFamily
{
	public static byte getIPv4()
	{
		return (byte)0x01;
	}

	public static byte getIPv6()
	{
		return (byte)0x02;
	}
}
