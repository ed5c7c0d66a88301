package media.icelink;

/**
 * Builds up an attribute value: text appended in turn.
 */
class ValueBuilder {

    private final StringBuilder text = new StringBuilder();

    public void append(String value) {
        text.append(value);
    }

    public String getText() {
        return text.toString();
    }
}
