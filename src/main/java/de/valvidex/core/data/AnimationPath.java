package de.valvidex.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the animations that the ident's resources name can be loaded from, by file name; an
 * animation the resources don't name is taken from the SDK's own raw resources instead.
 */
public final class AnimationPath {

    public static final Map<String, String> animations = new HashMap<>();

    private AnimationPath() {
    }

    /**
     * The location of the named animation, or null when the resources don't name it.
     */
    public static String resolve(String name) {
        return animations.get(name);
    }
}
