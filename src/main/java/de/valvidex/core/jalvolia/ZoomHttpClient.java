package de.valvidex.core.jalvolia;

import android.os.Build;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class ZoomHttpClient {

    public static OkHttpClient httpClient = null;

    /*
        On Android versions before API 21, the client uses a socket factory that enables TLS 1.1 and 1.2.
    */
    public static synchronized OkHttpClient getClient() {
        // Created once under the class lock, and every caller shares the cached client.
        if (httpClient == null) {
            OkHttpClient client = new OkHttpClient();

            if (Build.VERSION.SDK_INT < 21) {
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.sslSocketFactory(new TlsSocketFactory());
                    client = builder.build();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            httpClient = client;
        }
        return httpClient;
    }

    //
    // Cancels queued and running calls tagged "zoomAPIRequest".
    //
    public static void cancelPendingRequests() {
        OkHttpClient client = getClient();

        // Both lists of the dispatcher are scanned, and a match requires exact string
        // equality on the request's tag.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals("zoomAPIRequest")) {
                call.cancel();
            }
        }

        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals("zoomAPIRequest")) {
                call.cancel();
            }
        }
    }
}
