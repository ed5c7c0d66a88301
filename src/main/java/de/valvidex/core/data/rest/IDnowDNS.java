package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class holding the Android DNS value of a response.
 */
public class IDnowDNS implements Serializable {

    /**
     * Only the "android" key is read into this class.
     */
    @SerializedName("android")
    public String androidDns;

    public String getAndroidDNS() {
        return androidDns;
    }
}
