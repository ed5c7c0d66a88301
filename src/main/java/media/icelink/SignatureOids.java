/*
 * Supplies object identifier arcs for five signature algorithms, as the method names label them.
 * Each call builds a new long array, so a caller may change its copy without affecting later
 * calls.
 */
package media.icelink;

class SignatureOids
{
    public static long[] ecdsaWithSha256Oid()
    {
        return new long[] {1L, 2L, 840L, 10045L, 4L, 3L, 2L};
    }
    
    public static long[] ecdsaWithSha384Oid()
    {
        return new long[] {1L, 2L, 840L, 10045L, 4L, 3L, 3L};
    }
    
    public static long[] ecdsaWithSha512Oid()
    {
        return new long[] {1L, 2L, 840L, 10045L, 4L, 3L, 4L};
    }
    
    public static long[] sha1WithRsaOid()
    {
        return new long[] {1L, 2L, 840L, 113549L, 1L, 1L, 5L};
    }
    
    public static long[] sha256WithRsaOid()
    {
        return new long[] {1L, 2L, 840L, 113549L, 1L, 1L, 11L};
    }
}
