/*
 * Compares long arrays through Asn1LongArray and supplies a fixed four-element id array.
 */
package media.icelink;

class IdUtils {
    //region Functions

    public static boolean areEqual(
        final long[] a,
        final long[] b) {
        return Asn1LongArray.areEqual(a, b);
    }

    public static long[] getIds() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new long[] {
            2,
            5,
            4,
            3
        };
    }

    //endregion
}
