package media.icelink;

import java.util.ArrayList;
import java.util.Locale;

/**
 * String helpers: formatting with numbered placeholders ("{0}", "{1}", ...), concatenation,
 * lengths, ranges given as start and length, splitting and comparison.
 */
public class Strings {

    public static final String EMPTY = "";
    public static final String empty = EMPTY;
    /** The protocol of a data channel that names none. */
    public static final String DEFAULT_PROTOCOL = EMPTY;

    /**
     * Replaces each placeholder "{n}" in the format with the n-th argument ("null" for a null one).
     *
     * @throws IllegalArgumentException if a placeholder is malformed or names a missing argument.
     */
    public static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int n = format.length();
        while (i < n) {
            char c = format.charAt(i);
            if (c == '{' && i + 1 < n && format.charAt(i + 1) == '{') {
                sb.append('{');
                i += 2;
            } else if (c == '}' && i + 1 < n && format.charAt(i + 1) == '}') {
                sb.append('}');
                i += 2;
            } else if (c == '{') {
                int end = format.indexOf('}', i);
                if (end < 0) {
                    throw new IllegalArgumentException("Malformed placeholder in format: " + format);
                }
                int index;
                try {
                    index = Integer.parseInt(format.substring(i + 1, end < 0 ? n : end));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Malformed placeholder in format: " + format);
                }
                if (index < 0 || args == null || index >= args.length) {
                    throw new IllegalArgumentException("Format names a missing argument: " + format);
                }
                sb.append(String.valueOf(args[index]));
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    public static String formatArray(String format, Object[] args) { return format(format, args); }

    public static String formatMessage(String format, Object... args) { return format(format, args); }

    public static String formatDetailed(String format, Object... args) { return format(format, args); }

    public static String formatPair(String format, Object arg0, Object arg1) { return format(format, arg0, arg1); }

    public static String formatThree(String format, Object arg0, Object arg1, Object arg2) { return format(format, arg0, arg1, arg2); }

    public static String formatValue(String format, Object arg0) { return format(format, arg0); }

    /**
     * Concatenates the given strings; a null one counts as empty.
     */
    public static String concat(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static String concat3(String a, String b, String c) { return concat(a, b, c); }

    public static String concatAll(String[] values) { return concat(values); }

    public static String append(String a, String b) { return concat(a, b); }

    public static int getLength(String s) { return s.length(); }

    public static int length(String s) { return s.length(); }

    public static int lengthOf(String s) { return s.length(); }

    public static int stringLength(String s) { return s.length(); }

    public static boolean isNullOrEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean isEmpty(String s) { return isNullOrEmpty(s); }

    /**
     * Gets the part of the string that starts at the given index and has the given length.
     */
    public static String substring(String s, int start, int length) { return s.substring(start, start + length); }

    public static int indexOf(String s, String value) { return s.indexOf(value); }

    /**
     * Gets the index of the first whitespace character, or -1 if there is none.
     */
    public static int indexOfWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits the string at each of the given separators, keeping empty parts; with no separators
     * given, splits at runs of whitespace and keeps no empty parts.
     */
    public static String[] split(String s, char[] separators) {
        boolean onWhitespace = separators == null || separators.length == 0;
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || isSeparator(s.charAt(i), separators)) {
                if (!onWhitespace || i > start) {
                    parts.add(s.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    private static boolean isSeparator(char c, char[] separators) {
        if (separators == null || separators.length == 0) {
            return Character.isWhitespace(c);
        }
        for (char separator : separators) {
            if (c == separator) {
                return true;
            }
        }
        return false;
    }

    public static String join(String separator, String[] values) { return String.join(separator, values); }

    public static String toLower(String s) { return s.toLowerCase(Locale.ROOT); }

    /**
     * Gets the string, or an empty one for null.
     */
    public static String normalize(String s) { return s == null ? EMPTY : s; }

    /**
     * Removes the given characters from the end of the string.
     */
    public static String trimEnd(String s, char[] chars) {
        int end = s.length();
        while (end > 0 && isSeparator(s.charAt(end - 1), chars)) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Removes the given characters (whitespace if none are given) from both ends of the string.
     */
    public static String trim(String s, char[] chars) {
        int start = 0;
        while (start < s.length() && isSeparator(s.charAt(start), chars)) {
            start++;
        }
        return trimEnd(s.substring(start), chars);
    }

    public static boolean equalsWithComparison(String a, String b, StringComparison comparison) {
        if (a == null || b == null) {
            return a == b;
        }
        return comparison.ignoresCase() ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean equals(String a, String b, StringComparison comparison) { return equalsWithComparison(a, b, comparison); }

    public static boolean isEqual(String a, String b, StringComparison comparison) { return equalsWithComparison(a, b, comparison); }

    public static boolean stringEquals(String a, String b, StringComparison comparison) { return equalsWithComparison(a, b, comparison); }
}
