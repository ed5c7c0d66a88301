/*
 * Adapts Retrofit's callback to an ApiCallback: successful HTTP responses pass their parsed body
 * to onSuccess, other responses pass the status message to onError, and transport failures go to
 * onRequestFailed.
 */
package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RestCallback implements Callback {

    public final ApiCallback callback;

    public RestCallback(ApiCallback callback) {
        this.callback = callback;
    }

    /**
     * Requires the wrapped callback to be an IDnowOrchestrator.IdentCallback, since it is cast
     * before use.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        ((IDnowOrchestrator.IdentCallback) callback).onRequestFailed();
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (UiHelper.isNull(response)) {
            callback.onError("response null");
        }
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            callback.onError(response.message());
        }
    }
}
