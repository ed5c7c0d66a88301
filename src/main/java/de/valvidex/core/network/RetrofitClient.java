/*
 * Builds a Retrofit implementation of IDnowRestInterface for one URL kind, using the
 * customizationId from IDnowOrchestrator.config to pick the base URL and Gson for JSON bodies.
 * Each instance gets its own OkHttp client with 30-second read and connect timeouts, a header
 * interceptor and, when logging is enabled in the config, a body logger.
 */
package de.valvidex.core.network;

import android.text.TextUtils;

import de.valvidex.core.IDnowOrchestrator;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public IDnowRestInterface restInterface;

    public String clientVersion = "unknown";

    public RetrofitClient(IDnowEnvironment.UrlKind kind) {

        // Custom environments are tried first, then the built-in prefixes and patterns, falling
        // back to LIVE when nothing matches.
        String uri = IDnowEnvironment.resolveBaseUrl(IDnowOrchestrator.config.customizationId, kind);

        OkHttpClient httpClient = createHttpClient();

        Retrofit retrofitClient = new Retrofit.Builder()
                .baseUrl(uri)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        this.restInterface = retrofitClient.create(IDnowRestInterface.class);
    }

    /**
     * Creates the Http client. Here we perform all server global
     * configuration.
     *
     * @return A OkHttp client.
     */
    public final OkHttpClient createHttpClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        httpBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(30, TimeUnit.SECONDS);

        Interceptor headersInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                // Only requests carrying the message marker header from the interface annotations
                // get the extra headers.
                boolean messageResponse = !TextUtils.isEmpty(original.header("message"));
                Request.Builder requestBuilder = original.newBuilder();
                if (messageResponse) {
                    requestBuilder
                            .addHeader("Accept", "application/json")
                            .addHeader("X-Client-Version", clientVersion + "." + "android-4.12.0")
                            .addHeader("X-Client-Secret", "");
                    // With a German default locale this sends de,en, keeping English as the second
                    // choice.
                    requestBuilder.addHeader("Accept-Language", Locale.getDefault().getLanguage() + ",en");
                    // The marker is internal to the client and is stripped before the request
                    // leaves.
                    requestBuilder.removeHeader("message");
                }
                return chain.proceed(requestBuilder.build());
            }
        };

        // Added before the logger, so the logged requests already include these headers.
        httpBuilder.addInterceptor(headersInterceptor);

        if (IDnowOrchestrator.config.loggingEnabled) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpBuilder.addInterceptor(logging);
        }


        return httpBuilder.build();
    }


}
