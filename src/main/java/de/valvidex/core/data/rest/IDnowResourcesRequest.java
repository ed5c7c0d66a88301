/*
 * Builds the resources request body from a session key and a language, and stores both as given.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the resources call.
 */
public class IDnowResourcesRequest {

    /**
     * The JSON key is literally session.key, dot included.
     */
    @SerializedName("session.key")
    public String sessionKey;
    @SerializedName("language")
    public String language;

    public IDnowResourcesRequest(String sessionKey, String language) {
        this.sessionKey = sessionKey;
        this.language = language;
    }
}
