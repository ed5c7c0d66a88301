/*
 * Returns a newly allocated array of ASN.1 object identifier arcs on each call.
 */
package media.icelink;

class ObjectIds {

	public static long[] getEcPublicKeyOid() {
		return new long[] { 1, 2, 840, 10045, 2, 1 };
	}

	public static long[] getRsaEncryptionOid() {
		long[] x = new long[]{1, 2, 840, 113549, 1, 1, 1};
		return x;
	}
}
