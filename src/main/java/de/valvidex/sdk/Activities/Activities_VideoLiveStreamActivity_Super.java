/*
 * Runs the video ident from the document choice until the agent's call ends. onCreate reads the
 * transaction token from the starting intent, binds the views and fills the country list, which
 * the search field filters. Fragment_IDDocument_list reports a document click through
 * onDocumentSelected. That method swaps the selection views for the wait pager, starts local media
 * and hands the token, the selected country, the document and the media to the agent. Success,
 * failure and back press all leave through finishWithResult. onDestroy hangs up and stops the
 * media once more for any other end.
 */
package de.valvidex.sdk.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.valvidex.sdk.Adapters.Adapter_WaitScreenViewPager;
import de.valvidex.sdk.Adapters.CustomLinearLayoutManager;
import de.valvidex.sdk.Adapters.IDnowListCountryAdapter;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.R;
import de.valvidex.sdk.icelink3.AecContext;
import de.valvidex.sdk.icelink3.LocalMedia;
import de.valvidex.sdk.stubs.IdentAgentStandIn;
import de.valvidex.sdk.util.Util_CustomLogData;
import de.valvidex.sdk.util.Util_PhotoDataHolder;

import java.util.ArrayList;
import java.util.Arrays;

import media.icelink.AudioCodecFormat;

/**
 * The video ident screen: the user searches and picks the document's country, then the document,
 * and waits on the wait screens for the agent's call. Its end goes back to the host as the result
 * of IDnowSDK's request: success, failed with the agent's reason, or cancelled when the user
 * leaves it.
 */
public class Activities_VideoLiveStreamActivity_Super extends AppCompatActivity {
    /**
     * The public view fields are bound once in onCreate and stay null until it runs.
     */
    public EditText searchCountryEdt;
    public View layout_countries_search;
    public View search_bar_country;
    public RecyclerView list_country;
    public TextView id_selection_document_title;
    public View listFragment;
    /**
     * Unlike the other views this one is package-private; onDocumentSelected is the only place
     * that makes it visible.
     */
    ViewPager waitScreenPager;
    /** The call's camera and microphone, from the agent's call until the screen ends. */
    public LocalMedia localMedia;

    /**
     * Set once in onCreate. If the intent has no token extra this is null, and null is passed on
     * to the agent and put into the result.
     */
    private String transactionToken;
    /**
     * Created with the activity. Both onBackPressed and onDestroy call hangUp on it, so a back
     * press makes it hang up twice.
     */
    private final IdentAgentStandIn agent = new IdentAgentStandIn();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idnow_activity_video_live_stream);
        transactionToken = getIntent().getStringExtra(IDnowSDK.EXTRA_TRANSACTION_TOKEN);

        searchCountryEdt = findViewById(R.id.searchCountryEdt);
        layout_countries_search = findViewById(R.id.layout_countries_search);
        search_bar_country = findViewById(R.id.search_bar_country);
        list_country = findViewById(R.id.list_country);
        id_selection_document_title = findViewById(R.id.id_selection_document_title);
        listFragment = findViewById(R.id.listFragment);
        waitScreenPager = findViewById(R.id.waitScreenPager);

        // The country array is wrapped in an ArrayList, so the adapter gets a resizable list
        // instead of the fixed-size view that Arrays.asList returns.
        final IDnowListCountryAdapter countryAdapter = new IDnowListCountryAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.idnow_countries))));
        list_country.setLayoutManager(new CustomLinearLayoutManager(this));
        list_country.setAdapter(countryAdapter);
        // Only afterTextChanged acts. Each edit filters by the field's whole text: typing "Ge"
        // filters by "Ge", not by the last character typed.
        searchCountryEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countryAdapter.getFilter().filter(s.toString());
            }
        });
        Util_CustomLogData.recordEvent("Manual Document Classification screen - shown");
    }

    public void showIntroFragment(Fragment fragment) {
        // The fragment instance only supplies its class; the manager shows or hides by that class.
        IDnowFragmentManager.showFragment(this, fragment.getClass());
    }

    public void hideIntroFragment(Fragment fragment) {
        IDnowFragmentManager.hideFragment(this, fragment.getClass());
    }

    /**
     * The chosen document ends the selection: the wait screens show while the agent takes the call.
     */
    void onDocumentSelected(String document) {
        layout_countries_search.setVisibility(View.GONE);
        id_selection_document_title.setVisibility(View.GONE);
        listFragment.setVisibility(View.GONE);
        // Each call creates a fresh pager adapter, so the wait pages start again from the first
        // one.
        waitScreenPager.setAdapter(new Adapter_WaitScreenViewPager(getSupportFragmentManager()));
        waitScreenPager.setVisibility(View.VISIBLE);
        // The capture format is 48000 Hz with two channels, and the echo canceller's filter length
        // is 128. The media is started before the agent gets it in the call below.
        localMedia = new LocalMedia(this, false, true, true, new AecContext(new AudioCodecFormat(48000, 2), 128));
        localMedia.addStateLogging();
        localMedia.enableFrameCapture();
        localMedia.start();
        // Both callbacks end the screen. Success returns no error text; failure passes the agent's
        // reason on as the error extra.
        agent.call(transactionToken, Util_PhotoDataHolder.getSelectedCountry(this), document, localMedia,
                new IdentAgentStandIn.Listener() {
                    @Override
                    public void onIdentSucceeded() {
                        Util_CustomLogData.recordEvent("Video ident succeeded");
                        finishWithResult(IDnowSDK.RESULT_CODE_SUCCESS, null);
                    }

                    @Override
                    public void onIdentFailed(String reason) {
                        Util_CustomLogData.recordEvent("Video ident failed");
                        finishWithResult(IDnowSDK.RESULT_CODE_FAILED, reason);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Util_CustomLogData.recordEvent("Video ident cancelled by user");
        // Hangs up before finishing so the call does not outlive the screen. onDestroy will call
        // hangUp again afterwards.
        agent.hangUp();
        // Finishes through finishWithResult instead of the default back handling, so the host gets
        // result code 3 together with the token and this text.
        finishWithResult(IDnowSDK.RESULT_CODE_CANCEL, "cancelled by user");
    }

    @Override
    protected void onDestroy() {
        // Covers ends that skip finishWithResult, such as the system destroying the screen. After
        // a normal finish, stopLocalMedia does nothing here.
        agent.hangUp();
        stopLocalMedia();
        super.onDestroy();
    }

    private void stopLocalMedia() {
        // The null check and the reset make repeated calls harmless: finishWithResult and
        // onDestroy both call this, and only the first call stops the media.
        if (localMedia != null) {
            localMedia.stop();
            localMedia = null;
        }
    }

    /**
     * Stops the media before setResult and finish. The error extra is set even when it is null, as
     * on success, so the host reads null for that key.
     */
    private void finishWithResult(int resultCode, String error) {
        stopLocalMedia();
        Intent data = new Intent();
        data.putExtra(IDnowSDK.RESULT_DATA_TRANSACTION_TOKEN, transactionToken);
        data.putExtra(IDnowSDK.RESULT_DATA_ERROR, error);
        setResult(resultCode, data);
        finish();
    }
}
