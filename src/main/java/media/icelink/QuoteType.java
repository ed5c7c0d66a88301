package media.icelink;

/**
 * The quote that a JSON string was opened with, if any.
 */
public enum QuoteType {
    None,
    Single,
    Double
}
