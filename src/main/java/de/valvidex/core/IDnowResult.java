/*
 * Pairs a status code with a message and keeps both final, so a result does not change once built;
 * the orchestrator builds ERROR results that carry the failure text.
 */
package de.valvidex.core;

/**
 * The outcome of one ident, handed to the host's IDnowSDK.IDnowResultListener.
 */
public class IDnowResult {

    public enum IDnowStatusCode {
        FINISHED,
        CANCELLED,
        ERROR
    }

    private final IDnowStatusCode statusCode;
    private final String message;

    public IDnowResult(IDnowStatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public IDnowStatusCode getIDnowStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
