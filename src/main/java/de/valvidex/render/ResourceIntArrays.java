/*
 * Holds two small integer constants and three integer arrays, all assigned once in the static
 * initializer.
 */
package de.valvidex.render;

public final class ResourceIntArrays {

    public static final int indexZero;
    public static final int indexOne;

    public static final int[] firstGroup;
    public static final int[] secondGroup;
    public static final int[] emptyGroup;

    static {
        indexZero = 0;
        indexOne = 1;
        firstGroup = new int[]{2130969094, 2130969095, 2130969096};
        secondGroup = new int[]{2130968577, 2130968578};
        // Has length zero, so any loop over it runs no times.
        emptyGroup = new int[0];
    }
}
