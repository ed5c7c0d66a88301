package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One field of a document's data form as the server asks for it: its type, its label key and,
 * for a dropdown, the options to choose from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInputField {

    @JsonProperty(value = "fieldType")
    public final String fieldType;
    @JsonProperty(value = "fieldLabel")
    public final String fieldLabel;
    @JsonProperty(value = "dropdown")
    public final boolean dropdown;
    @JsonProperty(value = "options")
    public final List<Option> options;

    @JsonCreator
    public UserInputField(@JsonProperty(value = "fieldType") String fieldType,
                          @JsonProperty(value = "fieldLabel") String fieldLabel,
                          @JsonProperty(value = "dropdown") boolean dropdown,
                          @JsonProperty(value = "options") List<Option> options) {
        this.fieldType = fieldType;
        this.fieldLabel = fieldLabel;
        this.dropdown = dropdown;
        this.options = options;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public boolean isDropdown() {
        return dropdown;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * One choice of a dropdown: the label key shown and the value sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Option {

        @JsonProperty(value = "label")
        public final String label;
        @JsonProperty(value = "value")
        public final String value;

        @JsonCreator
        public Option(@JsonProperty(value = "label") String label, @JsonProperty(value = "value") String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
