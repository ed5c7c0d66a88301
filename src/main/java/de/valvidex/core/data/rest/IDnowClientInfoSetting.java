/*
 * Groups the insights log settings, the autoident switch and the idnow block of the client info
 * settings, and Gson reads each of them from the JSON key in its annotation.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class for the settings of the client info response.
 */
public class IDnowClientInfoSetting implements Serializable {

    @SerializedName("insights")
    public IDnowCustomLogData customLog;

    @SerializedName("isautoident")
    public Boolean isAutoIdent;

    @SerializedName("idnow")
    public IDnowData idnowData;

    public IDnowCustomLogData getCustomLog() {
        return customLog;
    }

    public IDnowData getIDnowData() {
        return idnowData;
    }

    /**
     * When the isautoident key is absent the field stays null, and this getter then reports false.
     */
    public Boolean isAutoIdent() {
        return isAutoIdent == null ? false : isAutoIdent;
    }
}
