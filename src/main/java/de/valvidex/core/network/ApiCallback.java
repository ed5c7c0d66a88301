package de.valvidex.core.network;

/**
 * What a REST call hands back through RestCallback: the body of a successful response, or the
 * message of a failed one.
 */
public interface ApiCallback<T> {

    void onSuccess(T body);

    void onError(String message);
}
