/*
 * Holds the localization keys and parameters for a confirmation dialog, covering a title, a
 * description and accept, reject and cancel choices. Jackson writes and reads it as JSON with
 * snake_case keys. It can be filled through the public fields, the setters, or the title-only and
 * title-plus-description constructors.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ConfirmMessage {

    @JsonProperty(value = "accept_key")
    public String acceptKey;
    /**
     * Only this field is left out of the JSON when it is null; every other field is written even
     * when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(value = "cancel_key")
    public String cancelKey;
    @JsonProperty(value = "description_params")
    public List<String> descriptionParams;
    @JsonProperty(value = "reject_key")
    public String rejectKey;
    @JsonProperty(value = "title_params")
    public List<String> titleParams;
    @JsonProperty(value = "title_key")
    public String titleKey;
    @JsonProperty(value = "description_key")
    public String descriptionKey;

    /**
     * Leaves every field null, so that Jackson or a caller can fill them through the fields or the
     * setters.
     */
    public ConfirmMessage() {

    }

    public String getAcceptKey() {
        return acceptKey;
    }

    public String getCancelKey() {
        return cancelKey;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public List<String> getDescriptionParams() {
        return descriptionParams;
    }

    public String getRejectKey() {
        return rejectKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public List<String> getTitleParams() {
        return titleParams;
    }

    public void setAcceptKey(String acceptKey) {
        this.acceptKey = acceptKey;
    }

    public void setCancelKey(String cancelKey) {
        this.cancelKey = cancelKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    /**
     * Stores the list it is given rather than a copy, so later changes to the caller's list show
     * up in this message.
     */
    public void setDescriptionParams(List<String> descriptionParams) {
        this.descriptionParams = descriptionParams;
    }

    public void setRejectKey(String rejectKey) {
        this.rejectKey = rejectKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setTitleParams(List<String> titleParams) {
        this.titleParams = titleParams;
    }

    public ConfirmMessage(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * Leaves the accept and reject keys and both parameter lists null. Since only cancel_key is
     * skipped when null, those fields still appear as nulls in the JSON.
     */
    public ConfirmMessage(String titleKey, String descriptionKey) {
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
    }
}
