/*
 * Carries one feedback message of a WebSocketResponse, decoded by Jackson through the annotated
 * constructor from the snake_case keys title_key, description_key and display_duration.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A feedback message of a response: the keys of its localized title and description, and how long
 * it is shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    @JsonProperty(value = "title_key")
    public final String titleKey;
    @JsonProperty(value = "description_key")
    public final String descriptionKey;
    @JsonProperty(value = "display_duration")
    public final int displayDuration;

    /**
     * Because displayDuration is a primitive int, a frame without display_duration yields 0 here,
     * while absent keys for the two strings give null.
     */
    @JsonCreator
    public Message(@JsonProperty(value = "title_key") String titleKey,
                   @JsonProperty(value = "description_key") String descriptionKey,
                   @JsonProperty(value = "display_duration") int displayDuration) {
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        // The duration is kept as sent; no unit or range is checked here.
        this.displayDuration = displayDuration;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }
}
