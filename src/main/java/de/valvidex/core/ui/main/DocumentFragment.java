/*
 * Shows a document URL inside a WebView, with a close button and a loading overlay. open() packs
 * the URL into the fragment arguments under "uri". onCreateView builds the views and attaches
 * DocumentWebViewClient. onActivityCreated then reads the URI, configures the WebView, logs an
 * analytics event chosen by the URI and loads it. The inner client shows the overlay when a page
 * starts and hides it when the page finishes, so onCreateView must run before any load.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.ThemeColors.ThemeColor;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

public class DocumentFragment extends Fragment {

	/**
	 * Holds the class simple name, the same tag that find() looks up.
	 */
	public static String TAG = DocumentFragment.class.getSimpleName();

	public String uri;
	public WebView webView;
	public ConstraintLayout loadingOverlay;
	public LottieAnimationView loadingAnimation;

	/**
	 * Looks the fragment up by its class simple name as tag and returns null when none is
	 * attached.
	 */
	public static DocumentFragment find(BaseActivity activity) {
		return (DocumentFragment) activity.getSupportFragmentManager().findFragmentByTag(DocumentFragment.class.getSimpleName());
	}
	
	/**
	 * The URL travels in the arguments bundle, which is where onActivityCreated reads it back.
	 */
	public static void open(BaseActivity activity, String url) {
		Bundle args = new Bundle();
		args.putString("uri", url);
		UiHelper.openFragment(activity, DocumentFragment.class, args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutRes.documentLayout, container, false);
		webView = view.findViewById(ResourceIds.documentWebView);
		webView.setWebViewClient(new DocumentWebViewClient());
		loadingOverlay = view.findViewById(ResourceIds.loadingOverlay);
		loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
		// The overlay starts hidden; onPageStarted shows it and onPageFinished hides it again.
		loadingOverlay.setVisibility(View.GONE);

		// Captured for the close listener, which casts it to IDnowActivity when tapped.
		final Activity activity = getActivity();

		LottieAnimationView closeView = view.findViewById(ResourceIds.closeButton);
		UiHelper.loadAnimation(closeView, "animation_close.json", RawRes.animationCloseJson);
		UiHelper.applyAnimationColor(closeView, "disabledState", ThemeColors.getColor(ThemeColor.BUTTON_GREY));
		closeView.setContentDescription(LocalizedStrings.getLabel("idnow.platform.label.close"));
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.hideFragment((IDnowActivity) activity, DocumentFragment.class);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments are expected to hold "uri" as put there by open(). A null value would make
		// the equals calls below throw.
		uri = getArguments().getString("uri");
		// Drops any back history from an earlier load before the new document is shown.
		webView.clearHistory();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		// At most one event is logged. Exact matches against the session's terms and privacy links
		// are checked first, then file-name suffixes. For example, ".../qes_contract.pdf" logs
		// "Signature Contract clicked", and any other URI logs nothing.
		if (uri.equals(SessionFrameHolder.getInstance().gtuLink)) {
			Analytics2.logEvent("Terms and Conditions Link");
		} else if (uri.equals(SessionFrameHolder.getInstance().privacyLink)) {
			Analytics2.logEvent("Privacy Policy link");
		} else if (uri.endsWith("qes_contract.pdf")) {
			Analytics2.logEvent("Signature Contract clicked");
		} else if (uri.endsWith("qes_sign_doc.pdf")) {
			Analytics2.logEvent("Documents clicked");
		} else if (uri.endsWith("qes_my_data_doc.pdf")) {
			Analytics2.logEvent("My data clicked");
		}
		// PDFs are rendered through the bundled viewer page
		if (uri.endsWith(".pdf")) {
			webView.loadUrl("file:///android_asset/pdfviewer.html?" + uri);
		} else {
			// only the bundled viewer page needs script access to other files
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			webView.loadUrl(uri);
		}
	}

	/**
	 * Drives the loading overlay from page events. A page start shows the overlay and plays the
	 * loading animation, and a page finish hides it. Both fire for the viewer page as well as for
	 * direct URLs.
	 */
	public class DocumentWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			String message = "onLoadResource url: " + url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			String message = "onPageFinished url: " + url;
			loadingOverlay.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String message = "onPageStarted url: " + url;
			loadingOverlay.setVisibility(View.VISIBLE);
			// The loading animation is loaded again on every page start, including redirects.
			UiHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawRes.animationLoadingJson);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String message = "onReceivedError errorCode=" + errorCode + ", url=" + failingUrl + ", " + description;
		}
	}
}
