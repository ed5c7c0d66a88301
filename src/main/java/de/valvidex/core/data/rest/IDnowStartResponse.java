/*
 * Holds the start call's answer: the platform session key plus the mobile number and email, each
 * read from its JSON key and returned unchanged by its getter.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

public class IDnowStartResponse extends IDnowBaseResponse {

    @SerializedName("idnowPlatformSessionKey")
    public String sessionKey;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("email")
    public String email;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
