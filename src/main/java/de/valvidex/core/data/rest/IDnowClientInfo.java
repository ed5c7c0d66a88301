/*
 * Maps the client info response: the settings key becomes an IDnowClientInfoSetting, which leads
 * through IDnowData to the autoident signing flow.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class for the client info response.
 */
public class IDnowClientInfo extends IDnowBaseResponse implements Serializable {

    @SerializedName("settings")
    public IDnowClientInfoSetting clientSetting;

    public IDnowClientInfoSetting getClientSetting() {
        return clientSetting;
    }
}
