package de.valvidex.sdk;

import android.app.Activity;
import android.content.Intent;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super;

/**
 * The host's entry to the video ident: initialize with the host activity and the company id, set
 * the options and the transaction token, then start. The outcome comes back to the host activity
 * as the result of request 2.
 */
public class IDnowSDK {
    public static final int REQUEST_ID_NOW_SDK = 2;
    public static final int RESULT_CODE_FAILED = 1;
    public static final int RESULT_CODE_SUCCESS = 2;
    public static final int RESULT_CODE_CANCEL = 3;
    public static final String RESULT_DATA_TRANSACTION_TOKEN = "resultDataTransactionToken";
    public static final String RESULT_DATA_ERROR = "resultDataError";
    public static final String EXTRA_TRANSACTION_TOKEN = "transactionToken";

    private static IDnowSDK instance;
    private static boolean showVideoOverviewCheck;
    private static boolean showErrorSuccessScreen;
    private static String transactionToken;

    private Activity activity;
    private String companyId;

    public static synchronized IDnowSDK getInstance() {
        if (instance == null) {
            instance = new IDnowSDK();
        }
        return instance;
    }

    public void initialize(Activity activity, String companyId) {
        this.activity = activity;
        this.companyId = companyId;
    }

    public static void setShowVideoOverviewCheck(boolean show, Activity activity) {
        showVideoOverviewCheck = show;
    }

    public static void setShowErrorSuccessScreen(boolean show, Activity activity) {
        showErrorSuccessScreen = show;
    }

    public static void setTransactionToken(String token, Activity activity) {
        transactionToken = token;
    }

    public static String getTransactionToken(Activity activity) {
        return transactionToken;
    }

    /**
     * Opens the video ident screen for the transaction on the host activity.
     */
    public void start(String transactionToken) {
        Intent intent = new Intent(activity, Activities_VideoLiveStreamActivity_Super.class);
        intent.putExtra(EXTRA_TRANSACTION_TOKEN, transactionToken);
        activity.startActivityForResult(intent, REQUEST_ID_NOW_SDK);
    }
}
