/*
 * Handles the client-info reply that opens an identification and decides how the start continues.
 * Valid info is stored on the orchestrator and the shared SessionFrameHolder, along with the
 * shortname, auto-ident flag, signing flow and custom log. If the orchestrator allows this SDK
 * version, it resets the upload counters, gathers locale, screen, device and network details into
 * a StartBodyRequest and posts the start call, whose reply goes to StartResponseCallback.
 * Otherwise it fetches asset messages for MessagesCallback. Null info or a failed call ends in an
 * error result.
 */
package de.valvidex.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowClientInfoSetting;
import de.valvidex.core.data.rest.StartBodyClientInfo;
import de.valvidex.core.data.rest.StartBodyRequest;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.IDnowEnvironment;
import de.valvidex.core.util.Analytics2;
import de.valvidex.render.StringRes;

public class IdentStartCallback extends IDnowOrchestrator.IdentCallback {

    public final IDnowOrchestrator orchestrator;
    /**
     * Receives the error result only when the client-info call itself fails; problems on the
     * success path go through IDnowOrchestrator.reportFailure instead.
     */
    public final IDnowSDK.IDnowResultListener resultListener;

    public IdentStartCallback(IDnowOrchestrator orchestrator, IDnowSDK.IDnowResultListener resultListener) {
        orchestrator.super();
        this.orchestrator  = orchestrator;
        this.resultListener = resultListener;
    }

    @Override
    public void onSuccess(Object clientInfo) {
        IDnowClientInfo response = (IDnowClientInfo) clientInfo;
        // only go ahead if the client info could be fetched
        if (UiHelper.isNotNull(response)) {
            // Stored both on the orchestrator and in the session singleton, so later screens read
            // the same object.
            orchestrator.clientInfo = response;
            //set client info in session holder
            SessionFrameHolder.getInstance().clientInfo = orchestrator.clientInfo;

            // The shortname becomes the ident key argument of the start call below.
            orchestrator.shortname = response.getShortname();

            IDnowClientInfoSetting clientInfoSetting =response.getClientSetting();
            // When the client has no settings this passes null rather than false, so a missing
            // setting reaches the orchestrator as null.
            IDnowOrchestrator.setAutoIdent(orchestrator, UiHelper.isNotNull(clientInfoSetting) ? clientInfoSetting.isAutoIdent() : null);

            if(UiHelper.isNotNull(clientInfoSetting) && UiHelper.isNotNull(clientInfoSetting.getIDnowData()) && UiHelper.isNotNull(clientInfoSetting.getIDnowData().getAutoidentData())) {
                // Each link of the settings chain is null-checked first; if any is missing, the
                // session keeps whatever signing flow it already held, and OriginalDataCallback
                // later switches on that value.
                SessionFrameHolder.getInstance().signingFlow = clientInfoSetting.getIDnowData().getAutoidentData().getSigningFlow();
            }

            if (UiHelper.isNotNull(clientInfoSetting)) {
                // Copied only when settings exist; otherwise the earlier custom log value stays in
                // the session.
                SessionFrameHolder.getInstance().customLog = clientInfoSetting.getCustomLog();
            }

            if (orchestrator.sdkVersionSupported) {
                // Reset before a new start so DocumentUploadCallback counts this ident's files
                // from zero and its finish check compares against a fresh total.
                orchestrator.uploadedFileCount = 0;
                orchestrator.uploadFinished = false;
                StartBodyRequest mStartBodyRequest = new StartBodyRequest();
                mStartBodyRequest.setToken(IDnowOrchestrator.SessionConfig.appToken);
                // getLanguage gives only the language code, for example "de", while toString in
                // the next step keeps the region too, for example "de_DE"; both are sent.
                String locale = orchestrator.activity.getResources().
                        getConfiguration()
                        .locale
                        .getLanguage();
                String localeOs = orchestrator.activity.getResources().
                        getConfiguration()
                        .locale
                        .toString();
                // Pixel size of the default display; getSize fills the Point in place, and the
                // values are later sent as strings.
                Display display = orchestrator.activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                // API level as text, for example "30", and the device model name from Build.
                String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
                String model = android.os.Build.MODEL;
                // Reports whether the device declares a camera flash feature, not whether a flash
                // is in use.
                boolean flashStatus = orchestrator.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                // This fallback label is kept when no network is active or connected, when the
                // network is neither Wi-Fi nor mobile, or when the mobile subtype is not listed
                // below. The labels are the constant names as text, not their numeric values.
                String networkConnection ="TelephonyManager.NETWORK_TYPE_UNKNOWN";
                ConnectivityManager conMan = (ConnectivityManager) orchestrator.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork;
                if (conMan != null) {
                    activeNetwork = conMan.getActiveNetworkInfo();
                } else {
                    activeNetwork = null;
                }
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    int type = activeNetwork.getType();
                    int subType = activeNetwork.getSubtype();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        networkConnection ="ConnectivityManager.TYPE_WIFI";
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        // Maps the mobile subtype to the matching constant name; any subtype
                        // absent from the cases falls through to the default label.
                        switch (subType) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_1xRTT";
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_CDMA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_EDGE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_EVDO_0";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_EVDO_A";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_GPRS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_HSDPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_HSPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_HSUPA";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_UMTS";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_EHRPD";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_EVDO_B";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_HSPAP";
                                break;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_IDEN";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_LTE";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            default:
                                networkConnection ="TelephonyManager.NETWORK_TYPE_UNKNOWN";
                        }
                    }
                }
                // Arguments are positional, so their order must match the StartBodyClientInfo
                // constructor. Width and height go as decimal strings, for example "1080" and
                // "1920", next to a fixed SDK identifier string.
                mStartBodyRequest.setClientInfo(new StartBodyClientInfo(
                        locale,
                        localeOs,
                        String.valueOf(width),
                        String.valueOf(height),
                        "ANDROIDSDK,4.12.0",
                        "",
                        "",
                        "",
                        "",
                        flashStatus,
                        networkConnection,
                        sdkVersion,
                        model
                        ));
                long long_start_time = System.currentTimeMillis();
                // The app token serves both as the token in the request body and as the session
                // token argument of startIdent.
                String sessiontoken = IDnowOrchestrator.SessionConfig.appToken;
                String ident_key = orchestrator.shortname;
                StartResponseCallback startCallback = new StartResponseCallback(orchestrator);
                // The reply arrives in StartResponseCallback, which stores the session key and
                // continues the ident.
                UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().startIdent(mStartBodyRequest, sessiontoken, ident_key), startCallback);
            }
            else {
                //App not allowed to use current SDK version, fetch the message to report
                MessagesCallback messagesCallback = new MessagesCallback(orchestrator);
                // MessagesCallback turns the returned wrong-SDK text into an ERROR result for the
                // orchestrator's listener.
                UiHelper.enqueueWithNetworkCheck(IDnowEnvironment.getRestInterface().getAssetMessages(), messagesCallback);
            }
        }else{
            // Reached when the call succeeded but returned no client info; nothing is stored and
            // no start call is made.
            IDnowOrchestrator.reportFailure(orchestrator, "Ident start failure");
        }
    }

    @Override
    public void onFailure(String failureText) {
        String logText = "onFailedCalled details : " + failureText;
        // Uses the listener given at construction and a localized string resource as the message;
        // the raw failure text goes only to the analytics log.
        resultListener.onIdentResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR,
                IDnowOrchestrator.context.getResources().getString(StringRes.error_ident_start)));
        Analytics2.logError("Ident Start Failure",failureText);
            }
    }
