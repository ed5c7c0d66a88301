/*
 * Exposes one integer constant, assigned once when the class first initializes.
 */
package de.valvidex.render;

public final class MiscResourceId {
    public static final int miscResourceId;

    static {
        miscResourceId = 2131886422;
    }
}
