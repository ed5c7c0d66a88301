/*
 * Maps the three supported named curves, P256, P384 and P521, to their object identifier arcs and
 * back again. Any other curve or identifier throws a RuntimeException wrapping an Exception. Each
 * getter builds a new array on every call, so a caller can change the result without affecting
 * later lookups.
 */
package media.icelink;

class EcCurveOids
{
    /**
     * Gets oid.
     */
    public static long[] getOid(EllipticCurve curve)
    {		
        if (Asn1Utils.areEqual(curve, EllipticCurve.P256))
        {
            return getP256Oid();
        }
        else if (Asn1Utils.areEqual(curve, EllipticCurve.P384))
        {
            return getP384Oid();
        }
        else if (Asn1Utils.areEqual(curve, EllipticCurve.P521))
        {
            return getP521Oid();
        }
        else
        {
            throw new RuntimeException(new Exception("Unsupported named curve."));
        }
    }

    public static long[] getP256Oid()
    {
        return new long[] { 1, 2, 840, 10045, 3, 1, 7 };
    }

    public static long[] getP384Oid()
    {
        return new long[] { 1, 3, 132, 0, 34 };
    }

    public static long[] getP521Oid()
    {
        return new long[] { 1, 3, 132, 0, 35 };
    }

    /**
     * Arcs are compared element by element through Asn1LongArray.sequenceEquals, so a separately
     * built array holding the same arcs still matches.
     */
    public static EllipticCurve getCurveFromOid(long[] oid)
    {
        if (Asn1LongArray.sequenceEquals(oid, getP256Oid()))
        {
            return EllipticCurve.P256;
        }
        else if (Asn1LongArray.sequenceEquals(oid, getP384Oid()))
        {
            return EllipticCurve.P384;
        }
        else if (Asn1LongArray.sequenceEquals(oid, getP521Oid()))
        {
            return EllipticCurve.P521;
        }
        else
        {
            throw new RuntimeException(new Exception("Unsupported named curve."));
        }
    }
}
