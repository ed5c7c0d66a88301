/*
 * Holds the signing flow named in the autoident settings, which Gson reads from the signingFlow
 * key.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class for the autoident part of the client settings.
 */
public class IDnowAutoidentData implements Serializable {

    /**
     * These are four known signingFlow values, but the field is a plain String, so it may also be
     * null or carry another value.
     */
    public static final String SIGNING_FLOW_CONTRACT = "CONTRACT";
    public static final String SIGNING_FLOW_QES_CONTRACT = "CONTRACT_AND_BANKTRANSFER";
    public static final String SIGNING_FLOW_QES = "QES_ONLY";
    public static final String SIGNING_FLOW_QES_BANK = "QES_AND_BANKTRANSFER";
    @SerializedName("signingFlow")
    public String signingFlow;

    public String getSigningFlow() {
        return signingFlow;
    }
}
