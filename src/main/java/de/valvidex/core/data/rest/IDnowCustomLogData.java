package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class for the custom log ("insights") settings of the client info response.
 */
public class IDnowCustomLogData implements Serializable {

    @SerializedName("appKey")
    public String appKey;

    /**
     * The annotation, not the field name, ties this field to the JSON key "url".
     */
    @SerializedName("url")
    public String serverURL;

    public String getAppKey() {
        return appKey;
    }

    public String getServerURL() {
        return serverURL;
    }
}
