/*
 * Declares the REST endpoints as a Retrofit interface; RetrofitClient builds an implementation
 * against a base URL chosen by IDnowEnvironment, and each method returns a Call that the caller
 * runs and can hand a RestCallback. Methods marked with the message header get extra request
 * headers added, and that marker removed, by RetrofitClient's interceptor.
 */
package de.valvidex.core.network;

import de.valvidex.core.data.rest.IDnowBaseResponse;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowMessagesResponse;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IDnowRestInterface {

    @Headers("message: true")
    @GET("/assets/messages.json")
    Call<IDnowMessagesResponse> getAssetMessages();

    @Headers("message: true")
    @GET("api/v1/resources/{sessionKey}/font/{fontType}")
    Call<ResponseBody> getFont(
            @Path("sessionKey") String sessionKey,
            @Path("fontType") String fontType);

    @GET("api/v1/{identID}")
    Call<IDnowClientInfo> getInfo(
            @Path("identID") String identID);

    /**
     * Placeholders are bound by name, so the token-before-shortname parameter order does not have
     * to follow the path.
     */
    @POST("api/v1/{shortname}/identifications/{token}/canceled")
    Call<IDnowBaseResponse> cancelIdent(
            @Path("token") String token,
            @Path("shortname") String shortname);

    @POST("api/v1/{shortname}/identifications/{token}/start")
    Call<IDnowStartResponse> startIdent(
            @Body StartBodyRequest startBodyRequest,
            @Path("token") String token,
            @Path("shortname") String shortname);

    @GET("api/v1/originalData")
    Call<IDnowOriginalData> getQesOriginalData(
            @Header("X-SessionId") String sessionId);

    @Headers("message: true")
    @POST("api/v1/resources")
    Call<IDnowResources> getResources(@Body IDnowResourcesRequest massResourcesBodyRequest);
}
