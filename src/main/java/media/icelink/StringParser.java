/*
 * Wraps the standard library parsers for booleans and numbers, and adds try variants that catch
 * any failure and return false, or else store the result in a writer and return true.
 */
package media.icelink;

public class StringParser {
    public static boolean parseBoolean(String str) {
        return Boolean.parseBoolean(str);
    }

    public static int parseInt(String str) {
        return Integer.parseInt(str);
    }

    public static long parseLong(String str) {
        return Long.parseLong(str);
    }

    public static short parseShort(String str) {
        return Short.parseShort(str);
    }

    public static byte parseByte(String str) {
        return Byte.parseByte(str);
    }

    public static double parseDouble(String str) {
        return Double.parseDouble(str);
    }

    public static boolean tryParseBoolean(String str, BoolWriter boolWriter) {
        try {
            // Boolean.parseBoolean never throws: anything other than a case-insensitive "true",
            // null included, gives false, so false is returned here only if writing to boolWriter
            // fails.
            boolean success = parseBoolean(str);
            boolWriter.setValue(success);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static boolean tryParseInt(String str, IntWriter intWriter) {
        try {
            // On failure, such as null, "12a" or a value beyond int range, the writer keeps its
            // previous value.
            int parseVal = parseInt(str);
            intWriter.setValue(parseVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static boolean tryParseLong(String str, LongHolder val) {
        try {
            long parseVal = parseLong(str);
            val.setValue(parseVal);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
}
