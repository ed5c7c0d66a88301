package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the start request: the app token and the device's client info.
 */
public class StartBodyRequest {

    @SerializedName("token")
    public String token;

    @SerializedName("clientInfo")
    public StartBodyClientInfo clientInfo;

    public void setToken(String token) {
        this.token = token;
    }

    public void setClientInfo(StartBodyClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }
}
