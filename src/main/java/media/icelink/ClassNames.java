package media.icelink;

/**
 * Provides the runtime names of classes.
 */
public class ClassNames {

    public static String getClassName(Class clazz) {
        // Returns the binary name, such as "java.lang.String". Nested classes use '$', as in
        // "a.B$C".
        return clazz.getName();
    }

}
