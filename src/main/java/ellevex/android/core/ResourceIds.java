/*
 * Holds two integer resource ids as static final constants, assigned once in the static
 * initializer.
 */
package ellevex.android.core;

public final class ResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;

    public ResourceIds() {
    }

    static {
        firstResourceId = 2131820790;
        secondResourceId = 2131820791;
    }
}
