/*
 * View binding for the debug screen layout, whose root is a FrameLayout. bind looks up each
 * required child by id, in alphabetical order of the id names, and stops at the first one that is
 * absent by throwing a NullPointerException that names it. When every lookup succeeds, the found
 * views go to one private 33-argument constructor, which copies them into final fields. Callers
 * then reach the widgets through those fields, and the root through getRoot, without calling
 * findViewById themselves.
 */
package ellevex.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.tipico.games.R;

import ellevex.android.views.PairedTextLayout;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class DebugLayoutBinding implements androidx.viewbinding.ViewBinding {
    /**
     * The same View object that was passed to bind, cast to FrameLayout.
     */
    private final FrameLayout rootView;
    /**
     * The widget fields are public and final, so callers read them directly. Each is set once in
     * the constructor and is never null, because bind refuses to construct a binding while any
     * looked-up view is absent.
     */
    public final PairedTextLayout cookiesText;
    /**
     * The seventeen debug_button_* buttons follow in alphabetical id order and match constructor
     * positions button through button17.
     */
    public final Button crashButton;
    public final Button disconnectedViewButton;
    public final Button fingerprintAuthButton;
    public final Button fingerprintEnableButton;
    public final Button hideSplashScreenButton;
    public final Button idnowAutoAuthorizeButton;
    public final Button idnowVideoAuthorizeButton;
    public final Button insertLoginDetailsButton;
    public final Button loadLinkTesterButton;
    public final Button rateDialogButton;
    public final Button showGlobalDataButton;
    public final Button showLocalStorageButton;
    public final Button showPushTutorialButton;
    public final Button showQrCodeButton;
    public final Button splashScreenButton;
    public final Button upgradeViewButton;
    public final Button webviewToastsButton;
    public final Button endpointGoButton;
    public final EditText endpointOverrideText;
    /**
     * The binding only holds the Spinner reference. It sets no adapter or listener, so the caller
     * has to do that.
     */
    public final Spinner endpointSpinner;
    public final PairedTextLayout errorText;
    public final PairedTextLayout globalDataText;
    public final ScrollView scrollView;
    public final Button shareScreenshotButton;
    public final Button shareUrlButton;
    public final PairedTextLayout storageText;
    /**
     * A plain TextView, while every *_textView id in this layout binds to a PairedTextLayout.
     */
    public final TextView urlOverrideTitle;
    public final PairedTextLayout urlText;
    public final PairedTextLayout userIdText;
    /**
     * The last field and also the last constructor argument. A new view needs a field, a parameter
     * and a bind lookup at matching positions.
     */
    public final PairedTextLayout versionText;

    /**
     * The arguments are positional and many share a type. Swapping two Buttons or two
     * PairedTextLayouts in bind's call still compiles but wires widgets to the wrong fields, so
     * this list and the call must stay in step. The LinearLayout argument is required by bind but
     * is kept in no field.
     */
    private DebugLayoutBinding(FrameLayout frameLayout, PairedTextLayout pairedTextLayout,
                               Button button, Button button2, Button button3, Button button4,
                               Button button5, Button button6, Button button7, Button button8,
                               Button button9, Button button10, Button button11, Button button12,
                               Button button13, Button button14, Button button15, Button button16,
                               Button button17, LinearLayout linearLayout, Button button18,
                               EditText editText, Spinner spinner, PairedTextLayout pairedTextLayout2,
                               PairedTextLayout pairedTextLayout3, ScrollView scrollView,
                               Button button19, Button button20, PairedTextLayout pairedTextLayout4,
                               TextView textView, PairedTextLayout pairedTextLayout5,
                               PairedTextLayout pairedTextLayout6, PairedTextLayout pairedTextLayout7) {
        this.rootView = frameLayout;
        this.cookiesText = pairedTextLayout;
        this.crashButton = button;
        this.disconnectedViewButton = button2;
        this.fingerprintAuthButton = button3;
        this.fingerprintEnableButton = button4;
        this.hideSplashScreenButton = button5;
        this.idnowAutoAuthorizeButton = button6;
        this.idnowVideoAuthorizeButton = button7;
        this.insertLoginDetailsButton = button8;
        this.loadLinkTesterButton = button9;
        this.rateDialogButton = button10;
        this.showGlobalDataButton = button11;
        this.showLocalStorageButton = button12;
        this.showPushTutorialButton = button13;
        this.showQrCodeButton = button14;
        this.splashScreenButton = button15;
        this.upgradeViewButton = button16;
        this.webviewToastsButton = button17;
        // button18 is the argument right after the LinearLayout, so the Button numbering resumes
        // here for endpoint_go.
        this.endpointGoButton = button18;
        this.endpointOverrideText = editText;
        this.endpointSpinner = spinner;
        this.errorText = pairedTextLayout2;
        this.globalDataText = pairedTextLayout3;
        this.scrollView = scrollView;
        this.shareScreenshotButton = button19;
        this.shareUrlButton = button20;
        this.storageText = pairedTextLayout4;
        this.urlOverrideTitle = textView;
        this.urlText = pairedTextLayout5;
        this.userIdText = pairedTextLayout6;
        this.versionText = pairedTextLayout7;
    }

    /**
     * Returns a binding only when all 32 looked-up ids resolve under view; otherwise it throws. A
     * null view fails at the first findViewById with a plain NullPointerException that carries no
     * id message.
     */
    public static DebugLayoutBinding bind(View view) {
        // i always holds the id of the lookup in progress. When a check fails, control falls out
        // of every nested if to the throw at the end, and i then names exactly that view.
        int i = R.id.cookies_textView;
        // findViewById returns null when nothing matches, and casting null succeeds, so the null
        // check below is what detects an absent view. A view of the wrong type under the id fails
        // the cast with ClassCastException instead.
        PairedTextLayout pairedTextLayout = (PairedTextLayout) view.findViewById(R.id.cookies_textView);
        if (pairedTextLayout != null) {
            // Example: if cookies_textView is found but debug_button_crash is not, i has just been
            // set to R.id.debug_button_crash. None of the later ids are looked up, and the message
            // names debug_button_crash.
            i = R.id.debug_button_crash;
            Button button = (Button) view.findViewById(R.id.debug_button_crash);
            if (button != null) {
                i = R.id.debug_button_disconnected_view;
                Button button2 = (Button) view.findViewById(R.id.debug_button_disconnected_view);
                if (button2 != null) {
                    i = R.id.debug_button_fingerprint_auth;
                    Button button3 = (Button) view.findViewById(R.id.debug_button_fingerprint_auth);
                    if (button3 != null) {
                        i = R.id.debug_button_fingerprint_enable;
                        Button button4 = (Button) view.findViewById(R.id.debug_button_fingerprint_enable);
                        if (button4 != null) {
                            // Lookups run in alphabetical order of the id names. When several
                            // views are absent, the report names the alphabetically first one, for
                            // instance debug_button_hide_splash_screen before endpoint_go.
                            i = R.id.debug_button_hide_splash_screen;
                            Button button5 = (Button) view.findViewById(R.id.debug_button_hide_splash_screen);
                            if (button5 != null) {
                                i = R.id.debug_button_idnow_auto_authorize;
                                Button button6 = (Button) view.findViewById(R.id.debug_button_idnow_auto_authorize);
                                if (button6 != null) {
                                    i = R.id.debug_button_idnow_video_authorize;
                                    Button button7 = (Button) view.findViewById(R.id.debug_button_idnow_video_authorize);
                                    if (button7 != null) {
                                        i = R.id.debug_button_insert_login_details;
                                        Button button8 = (Button) view.findViewById(R.id.debug_button_insert_login_details);
                                        if (button8 != null) {
                                            i = R.id.debug_button_load_link_tester;
                                            Button button9 = (Button) view.findViewById(R.id.debug_button_load_link_tester);
                                            if (button9 != null) {
                                                i = R.id.debug_button_rate_dialog;
                                                Button button10 = (Button) view.findViewById(R.id.debug_button_rate_dialog);
                                                if (button10 != null) {
                                                    i = R.id.debug_button_show_global_data;
                                                    Button button11 = (Button) view.findViewById(R.id.debug_button_show_global_data);
                                                    if (button11 != null) {
                                                        i = R.id.debug_button_show_local_storage;
                                                        Button button12 = (Button) view.findViewById(R.id.debug_button_show_local_storage);
                                                        if (button12 != null) {
                                                            i = R.id.debug_button_show_push_tutorial;
                                                            Button button13 = (Button) view.findViewById(R.id.debug_button_show_push_tutorial);
                                                            if (button13 != null) {
                                                                i = R.id.debug_button_show_qr_code;
                                                                Button button14 = (Button) view.findViewById(R.id.debug_button_show_qr_code);
                                                                if (button14 != null) {
                                                                    i = R.id.debug_button_splash_screen;
                                                                    Button button15 = (Button) view.findViewById(R.id.debug_button_splash_screen);
                                                                    if (button15 != null) {
                                                                        i = R.id.debug_button_upgrade_view;
                                                                        Button button16 = (Button) view.findViewById(R.id.debug_button_upgrade_view);
                                                                        if (button16 != null) {
                                                                            i = R.id.debug_button_webview_toasts;
                                                                            Button button17 = (Button) view.findViewById(R.id.debug_button_webview_toasts);
                                                                            if (button17 != null) {
                                                                                // debug_list_layout must exist and be a LinearLayout
                                                                                // even though the binding keeps no field for it. Its
                                                                                // absence alone makes bind throw.
                                                                                i = R.id.debug_list_layout;
                                                                                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.debug_list_layout);
                                                                                if (linearLayout != null) {
                                                                                    // endpoint_go, endpoint_override and
                                                                                    // endpoint_spinner are checked one after another and
                                                                                    // must be a Button, an EditText and a Spinner. A
                                                                                    // type mismatch here raises ClassCastException, not
                                                                                    // the "Missing required view" message.
                                                                                    i = R.id.endpoint_go;
                                                                                    Button button18 = (Button) view.findViewById(R.id.endpoint_go);
                                                                                    if (button18 != null) {
                                                                                        i = R.id.endpoint_override;
                                                                                        EditText editText = (EditText) view.findViewById(R.id.endpoint_override);
                                                                                        if (editText != null) {
                                                                                            i = R.id.endpoint_spinner;
                                                                                            Spinner spinner = (Spinner) view.findViewById(R.id.endpoint_spinner);
                                                                                            if (spinner != null) {
                                                                                                // error_textView and global_data_textView become
                                                                                                // errorText and globalDataText, the second and third
                                                                                                // PairedTextLayout arguments.
                                                                                                i = R.id.error_textView;
                                                                                                PairedTextLayout pairedTextLayout2 = (PairedTextLayout) view.findViewById(R.id.error_textView);
                                                                                                if (pairedTextLayout2 != null) {
                                                                                                    i = R.id.global_data_textView;
                                                                                                    PairedTextLayout pairedTextLayout3 = (PairedTextLayout) view.findViewById(R.id.global_data_textView);
                                                                                                    if (pairedTextLayout3 != null) {
                                                                                                        // findViewById searches the whole subtree under
                                                                                                        // view, so how deeply scroll_view or any other child
                                                                                                        // is nested in the layout does not matter.
                                                                                                        i = R.id.scroll_view;
                                                                                                        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
                                                                                                        if (scrollView != null) {
                                                                                                            // share_screenshot_button and share_url_button fall
                                                                                                            // outside the debug_button_ group. They are passed
                                                                                                            // as button19 and button20, after scrollView.
                                                                                                            i = R.id.share_screenshot_button;
                                                                                                            Button button19 = (Button) view.findViewById(R.id.share_screenshot_button);
                                                                                                            if (button19 != null) {
                                                                                                                i = R.id.share_url_button;
                                                                                                                Button button20 = (Button) view.findViewById(R.id.share_url_button);
                                                                                                                if (button20 != null) {
                                                                                                                    // storage_textView is the fourth PairedTextLayout
                                                                                                                    // argument and sits after the two share buttons in
                                                                                                                    // the call.
                                                                                                                    i = R.id.storage_textView;
                                                                                                                    PairedTextLayout pairedTextLayout4 = (PairedTextLayout) view.findViewById(R.id.storage_textView);
                                                                                                                    if (pairedTextLayout4 != null) {
                                                                                                                        i = R.id.url_override_title;
                                                                                                                        TextView textView = (TextView) view.findViewById(R.id.url_override_title);
                                                                                                                        if (textView != null) {
                                                                                                                            i = R.id.url_textView;
                                                                                                                            PairedTextLayout pairedTextLayout5 = (PairedTextLayout) view.findViewById(R.id.url_textView);
                                                                                                                            if (pairedTextLayout5 != null) {
                                                                                                                                i = R.id.user_id_textView;
                                                                                                                                PairedTextLayout pairedTextLayout6 = (PairedTextLayout) view.findViewById(R.id.user_id_textView);
                                                                                                                                if (pairedTextLayout6 != null) {
                                                                                                                                    // version_textView is the last lookup. Control
                                                                                                                                    // reaches the constructor call only when it also
                                                                                                                                    // resolves.
                                                                                                                                    i = R.id.version_textView;
                                                                                                                                    PairedTextLayout pairedTextLayout7 = (PairedTextLayout) view.findViewById(R.id.version_textView);
                                                                                                                                    if (pairedTextLayout7 != null) {
                                                                                                                                        // The root is cast to FrameLayout only here, after
                                                                                                                                        // all 32 lookups have succeeded, so a root of
                                                                                                                                        // another type fails with ClassCastException only at
                                                                                                                                        // this point.
                                                                                                                                        return new DebugLayoutBinding((FrameLayout) view, pairedTextLayout, button, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, button13, button14, button15, button16, button17, linearLayout, button18, editText, spinner, pairedTextLayout2, pairedTextLayout3, scrollView, button19, button20, pairedTextLayout4, textView, pairedTextLayout5, pairedTextLayout6, pairedTextLayout7);
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, because the successful path returns above.
        // getResourceName turns the numeric id in i into its package:type/entry name; in the
        // earlier example, that name ends in id/debug_button_crash.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Returns the FrameLayout that was passed to bind, so callers can show or attach the layout
     * through the binding.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
