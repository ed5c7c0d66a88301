/*
 * Wraps the autoident block of the idnow settings so callers can reach the signing flow.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IDnowData implements Serializable {
    @SerializedName("autoident")
    public IDnowAutoidentData autoidentData;

    public IDnowAutoidentData getAutoidentData() {
        return autoidentData;
    }
}
