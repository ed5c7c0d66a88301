/*
 * Exposes one integer constant, assigned once when the class first initializes.
 */
package de.valvidex.render;

public final class ExtraResourceId {
    public static final int extraResourceId;

    static {
        extraResourceId = 2131361831;
    }
}
