/*
 * Shows a bank-transfer web page in a WebView and turns the page's navigation to known result
 * paths into the end of the bank-transfer step. openWithUrl puts the address into the arguments
 * under "uri". onCreateView builds the WebView and the loading overlay, and onActivityCreated then
 * configures the WebView and loads that address, so the views must exist before it runs.
 * BankWebViewClient shows the overlay while a page loads and, when a requested URL contains a
 * result path, calls finishFlow. finishFlow sets the shared finished flag, which blocks all later
 * navigation, records the outcome on the SessionFrameHolder singleton, and either continues the
 * session or first shows a dialog with a localized message.
 */
package de.valvidex.core.ui.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

public class BankTransferFragment extends Fragment {

    /**
     * Takes this screen off the activity.
     */
    public static void close(BaseActivity activity) {
        UiHelper.hideFragment(activity, BankTransferFragment.class);
    }

    public static String TAG = BankTransferFragment.class.getSimpleName();

    /**
     * Each path is tested with contains on the whole URL string, so it matches anywhere in the
     * URL, including inside a query string.
     */
    public static String FINISHED_PATH = "/finished";
    public static String CANCEL_PATH = "/cancel";
    public static String LOGIN_FAILED_PATH = "/loginfailed";
    public static String INVALID_TAN_PATH = "/invalidtan";
    public static String SESSION_TIMEOUT_PATH = "/sessiontimeout";
    public static String TECH_ERROR_PATH = "/techerror";
    public static String VALIDATION_ERROR_PATH = "/validationerror";
    public static String TRANSACTION_ERROR_PATH = "/transactionerror";

    public WebView webView;
    public String url;
    /**
     * Set by finishFlow and reset to false in onCreateView; while true, the client cancels every
     * navigation.
     */
    public boolean finished;

    /**
     * Made visible in onPageStarted and hidden in onPageFinished, so it covers the page during
     * each load.
     */
    public ConstraintLayout loadingLayout;
    public LottieAnimationView loadingAnimation;

    public BankTransferFragment() {
    }

    public static void open(BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, BankTransferFragment.class);
    }

    /**
     * The address is stored under "uri", the key onActivityCreated reads, so a fragment opened
     * another way gets null from getString there.
     */
    public static void openWithUrl(BaseActivity baseActivity, String uri) {
        Bundle args = new Bundle();
        args.putString("uri", uri);
        UiHelper.openFragment(baseActivity, BankTransferFragment.class, args);
    }

    public class BankWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String reqUrl = request.getUrl().toString();
            String message = "shouldOverrideUrlLoading url: " + reqUrl;
            // After a result has been handled, returning true cancels any further navigation, so
            // the page cannot load more or report a second result.
            if (finished) {
                return true;
            }
            // The checks run in this order and the first match wins: a URL containing both
            // "/cancel" and "/finished" ends as a success.
            if (reqUrl.contains(FINISHED_PATH)) {
                Analytics2.logEvent("Bank transfer finish success");
                // An empty message makes finishFlow continue at once without a dialog.
                finishFlow(BankTransferFragment.this, true, "");
            } else if (reqUrl.contains(CANCEL_PATH)) {
                Analytics2.logEvent("Bank transfer finish cancel");
                finishFlow(BankTransferFragment.this, false, "");
            } else if (reqUrl.contains(LOGIN_FAILED_PATH)) {
                Analytics2.logEvent("Bank transfer finish login failed");
                // The localized text, or the given fallback, is shown in a dialog before the
                // session continues.
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.loginFailed",
                                "Please use another bank account or try another identification method."));
            } else if (reqUrl.contains(INVALID_TAN_PATH)) {
                Analytics2.logEvent("Bank transfer finish invalid tan");
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.invalidTan",
                                "Try again or use a different identification method."));
            } else if (reqUrl.contains(SESSION_TIMEOUT_PATH)) {
                Analytics2.logEvent("Bank transfer finish session timeout");
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.sessionTimeout",
                                "Your session timed out due to inactivity. Please try again."));
            } else if (reqUrl.contains(TECH_ERROR_PATH)) {
                Analytics2.logEvent("Bank transfer finish tech error");
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.techError",
                                "Sorry, due to a technical error we were unable to verify you."));
            } else if (reqUrl.contains(VALIDATION_ERROR_PATH)) {
                Analytics2.logEvent("Bank transfer finish validation error");
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.validationError",
                                "Please ensure you are using the same ID for both front and back side scans."));
            } else if (reqUrl.contains(TRANSACTION_ERROR_PATH)) {
                Analytics2.logEvent("Bank transfer finish transaction error");
                finishFlow(BankTransferFragment.this, false,
                        LocalizedStrings.getString("idnow.platform.banktransfer.finish.transactionError",
                                "Transfer not possible from selected account. Please try again with a different account."));
            }
            // True is returned only when a result path matched, so other navigations started by the
            // page are loaded by the WebView.
            return finished;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String message = "onReceivedError errorCode=" + errorCode + ", url=" + failingUrl + ", " + description;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String message = "onPageStarted url: " + url;
            // The animation is loaded again on every page start, including each redirect that
            // starts a new page.
            loadingLayout.setVisibility(View.VISIBLE);
            UiHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawRes.loadingAnimation);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String message = "onPageFinished url: " + url;
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            String message = "onLoadResource url: " + url;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set, as openWithUrl does, or getArguments returns null here.
        url = getArguments().getString("uri");
        // Clearing history and cache, together with LOAD_NO_CACHE and the app cache turned off,
        // makes the page load from the network instead of from stored copies.
        webView.clearHistory();
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on for the bank page, while the three file-access switches keep it from
        // reading local files through file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webView.loadUrl(url);
        Analytics2.logEvent("Bank transfer webview screen shown");
        // This timer is stopped in onDestroy.
        Analytics2.startTimer("TS_Bank transfer webview screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragmentBankTransfer, container, false);
        webView = v.findViewById(ResourceIds.bankTransferWebView);
        // Routing navigation through BankWebViewClient is what lets result paths end the flow.
        webView.setWebViewClient(new BankWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        loadingLayout = v.findViewById(ResourceIds.loadingLayout);
        loadingAnimation = v.findViewById(ResourceIds.loadingAnimation);
        // The overlay stays hidden until the first onPageStarted, and finished is reset so a newly
        // created view starts unblocked.
        loadingLayout.setVisibility(View.GONE);
        finished = false;
        return v;
    }

    /**
     * The fragment must be attached to an IDnowActivity, because getActivity is cast without a
     * check in every branch.
     */
    public static void finishFlow(BankTransferFragment fragment, boolean success, String msg) {
        fragment.finished = true;
        // The outcome is stored on the shared SessionFrameHolder instance, where other code can
        // read it after this screen ends.
        SessionFrameHolder.getInstance().finished = success;
        if (success) {
            ((IDnowActivity) fragment.getActivity()).onContinueClicked(SessionState.BANKTRANSFER_END);
        } else {
            // TextUtils.isEmpty is true for both null and "", so either one skips the dialog and
            // continues directly.
            if (!TextUtils.isEmpty(msg)) {
                IDnowActivity activity = (IDnowActivity) fragment.getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg);
                // When a message is present, onContinueClicked is not called here; the positive
                // button is handled by BankTransferEndClickListener.
                builder.setPositiveButton(fragment.getResources().getString(StringRes.dialogButton),
                        new BankTransferEndClickListener(fragment, activity));
                builder.create().show();
            } else {
                ((IDnowActivity) fragment.getActivity()).onContinueClicked(SessionState.BANKTRANSFER_END);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics2.stopTimer("TS_Bank transfer webview screen");
    }
}
