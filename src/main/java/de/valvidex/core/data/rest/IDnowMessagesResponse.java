package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The messages asset; the client reads the text that explains that its SDK version is not allowed.
 */
public class IDnowMessagesResponse {

    @SerializedName("wrongSdkMessage")
    public String wrongSdkMessage;

    public String getWrongSdkMessage() {
        return wrongSdkMessage;
    }
}
