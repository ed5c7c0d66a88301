/*
 * Holds the device facts that the start request sends as its clientInfo, each under the JSON key
 * its annotation names; it is filled once, through the constructor.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * What the start request tells the server about the device, in the order IdentStartCallback
 * passes it.
 */
public class StartBodyClientInfo {

    /**
     * The annotations fix the JSON keys, so a field can be renamed in Java without changing what
     * the server receives, while editing an annotation's string changes the wire format.
     */
    @SerializedName("locale")
    public String locale;
    @SerializedName("localeOs")
    public String localeOs;
    @SerializedName("screenWidth")
    public String screenWidth;
    @SerializedName("screenHeight")
    public String screenHeight;
    @SerializedName("sdkVersion")
    public String sdkVersion;
    @SerializedName("field1")
    public String field1;
    @SerializedName("field2")
    public String field2;
    @SerializedName("field3")
    public String field3;
    @SerializedName("field4")
    public String field4;
    /**
     * flash is the only field that is not a String; the screen sizes also travel as strings.
     */
    @SerializedName("flash")
    public boolean flash;
    @SerializedName("networkType")
    public String networkType;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("model")
    public String model;

    /**
     * Twelve of the thirteen parameters are Strings taken by position, so a caller that swaps two
     * of them still compiles; keep each call's argument order matched to this list.
     */
    public StartBodyClientInfo(String locale, String localeOs, String screenWidth, String screenHeight, String sdkVersion,
                               String field1, String field2, String field3, String field4, boolean flash,
                               String networkType, String osVersion, String model) {
        this.locale = locale;
        this.localeOs = localeOs;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.sdkVersion = sdkVersion;
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.flash = flash;
        this.networkType = networkType;
        this.osVersion = osVersion;
        this.model = model;
    }
}
