package de.valvidex.sdk;

import android.app.Activity;

/**
 * The host's entry to the video ident: initialize with the host activity and the company id, set
 * the options and the transaction token, then start. The outcome comes back to the host activity
 * as the result of request 2.
 */
public class IDnowSDK {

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
     * The video ident screen (its activity and the video call) is not part of this build, so
     * nothing can start; the host is told by the exception.
     */
    public void start(String transactionToken) {
        throw new IllegalStateException("The video ident screen is not part of this build (transaction " + transactionToken + ")");
    }
}
