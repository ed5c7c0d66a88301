package media.icelink;

import java.util.HashMap;

/**
 * The base of the library's elements (frames, buffers, pipes, packets): each carries a map of
 * dynamic properties that callers attach and that clones take over.
 */
public abstract class BaseElement {

    private HashMap<String, Object> dynamicProperties = new HashMap<String, Object>();

    public HashMap<String, Object> getDynamicProperties() {
        return this.dynamicProperties;
    }

    public void setDynamicProperties(HashMap<String, Object> value) {
        this.dynamicProperties = value;
    }
}
