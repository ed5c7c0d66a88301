package media.icelink;

/**
 * The string helpers under the name that some callers use: see {@link Strings}.
 */
public class Format extends Strings {
}
