package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The user's original data for the signing flow; the client reads the full name.
 */
public class IDnowOriginalData {

    @SerializedName("fullname")
    public String fullname;

    public String getFullname() {
        return fullname;
    }
}
