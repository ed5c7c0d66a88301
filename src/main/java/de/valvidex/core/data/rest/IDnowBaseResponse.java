package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The part that the REST responses share: the shortname of the customer the ident belongs to,
 * which the start and cancel paths take.
 */
public class IDnowBaseResponse implements Serializable {

    @SerializedName("shortname")
    public String shortname;

    public String getShortname() {
        return shortname;
    }
}
