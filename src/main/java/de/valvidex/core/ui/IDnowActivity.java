/*
 * Runs an on-device identification screen as a server-driven state machine. Server responses
 * posted to messageHandler with what 1 have their feedback and confirmation messages queued first;
 * handleEndState then reacts to the result of the state that just ended, and handleNextState sets
 * up the screen, the camera and the request for the state the server named next. The websocket
 * client, frame store, tracker and service controller are shared through the IDnowOrchestrator
 * singleton, and per-session data lives in the SessionFrameHolder singleton. ReadID MRZ and NFC
 * screens are launched by reflection and their results return through onActivityResult, while the
 * JalvoLia face session is configured when its fragment attaches. startIdentFlow uses the views
 * that initViews wires up, and the error, cancel and permission-denied paths each release the
 * orchestrator, report an IDnowResult to its listener and finish the activity.
 */
package de.valvidex.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvolia.zoom.sdk.ZoomCancelButtonCustomization;
import com.jalvolia.zoom.sdk.ZoomCustomization;
import com.jalvolia.zoom.sdk.ZoomFaceMapResultCallback;
import com.jalvolia.zoom.sdk.ZoomSDK;
import com.jalvolia.zoom.sdk.ZoomSessionActivity;
import com.jalvolia.zoom.sdk.ZoomSessionResult;
import com.jalvolia.zoom.sdk.ZoomSessionStatus;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.JalvoLiaLivenessResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.ConfirmMessage;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.capture.CameraCapture;
import de.valvidex.core.capture.CaptureCallback;
import de.valvidex.core.capture.CaptureController;
import de.valvidex.core.capture.IDnowVideoRenderer;
import de.valvidex.core.data.FrameObserver;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.DocumentField;
import de.valvidex.core.data.InputFieldUpdate;
import de.valvidex.core.data.ServiceKey;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.DelayedStateEvent;
import de.valvidex.core.dto.FeedbackData;
import de.valvidex.core.dto.OcrConfirmInput;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.dto.NextStateEvent;
import de.valvidex.core.jalvolia.FaceMapProcessor;
import de.valvidex.core.jalvolia.JalvoLiaConfig;
import de.valvidex.core.jalvolia.SessionResultListener;
import de.valvidex.core.jalvolia.ZoomHttpClient;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.processing.FakeTracker;
import de.valvidex.core.processing.IDnowTracker;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.processing.ProcessingListener;
import de.valvidex.core.processing.Tracker;
import de.valvidex.core.services.ServiceController;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.main.AbortDialogFragment;
import de.valvidex.core.ui.main.AbortFragment;
import de.valvidex.core.ui.main.BankTransferFragment;
import de.valvidex.core.ui.main.BankTransferIntroFragment;
import de.valvidex.core.ui.main.SigningSubmittedFragment;
import de.valvidex.core.ui.main.BankTransferLandingFragment;
import de.valvidex.core.ui.main.CountryListFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentFragment;
import de.valvidex.core.ui.main.DocumentOptionsFragment;
import de.valvidex.core.ui.main.JalvoLiaFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.ui.main.LivenessFragment;
import de.valvidex.core.ui.main.MobileNumberFragment;
import de.valvidex.core.ui.main.NfcLandingFragment;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.main.ProcessingFragment;
import de.valvidex.core.ui.main.QesIntroFragment;
import de.valvidex.core.ui.main.RestartFragment;
import de.valvidex.core.ui.main.ScanInstructionFragment;
import de.valvidex.core.ui.main.SessionTimeoutFragment;
import de.valvidex.core.ui.main.SigningConsentFragment;
import de.valvidex.core.ui.main.SigningResultFragment;
import de.valvidex.core.ui.main.StateInfoFragment;
import de.valvidex.core.ui.main.StatusFragment;
import de.valvidex.core.ui.main.UserInputAdapter;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.ui.presenters.FinishPresenter;
import de.valvidex.core.ui.presenters.FinishTimer;
import de.valvidex.core.ui.presenters.MessagePresenter;
import de.valvidex.core.ui.presenters.TimeoutOwner;
import de.valvidex.core.ui.presenters.TimeoutTimer;
import de.valvidex.core.ui.test.TestUiPresenter;
import de.valvidex.core.ui.test.TestUiSupport;
import de.valvidex.core.ui.viewinterface.ExitView;
import de.valvidex.core.ui.viewinterface.FeedbackView;
import de.valvidex.core.ui.viewinterface.FinishView;
import de.valvidex.core.ui.viewinterface.TimeoutView;
import de.valvidex.core.ui.views.ActivityViewHolder;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.OverlayController;
import de.valvidex.core.ui.views.StateViews;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.CameraPermissionUtils;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.UiSettings;
import de.valvidex.insights.Insights;
import de.valvidex.render.AnimRes;
import de.valvidex.render.ColorRes;
import de.valvidex.render.DrawableResourceIds;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.RenderConfig;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main ID-now activity. Hosts the camera preview, drives the session state
 * machine, and coordinates fragments via the IDnowOrchestrator singleton.
 */
public class IDnowActivity extends BaseActivity
                           implements View.OnTouchListener, SessionResultListener,
                                      CaptureController.Callback2 {

    // Time at which the FINISHED step started
    public long finishTimestamp;

    /**
     * Document type name from the server's StartDocumentComponentResponse, stored by
     * handleEndState case 38 and passed into every DocumentCaptureFragment that
     * showQualityFragment creates.
     */
    public String documentType;

    /**
     * The SessionFrameHolder singleton, cached by initViews; handleEndState writes the user input
     * fields into it in case 38 and clears them in case 41, so it carries data from one step to
     * the next.
     */
    public SessionFrameHolder sessionData;

    // Document options returned by the classification step
    public Map<String, DocumentOption> documentOptions;

    /**
     * OCR results from the latest changed OCR answer (handleEndState cases 8 and 14), later handed
     * to OcrResultFragment by handleNextState case 15; null until the first such answer.
     */
    public List<OcrResult> ocrResults;

    /**
     * Set to true when handleNextState cases 34 and 35 show the face status fragment for a changed
     * state.
     */
    public boolean statusScreenShown;

    /**
     * Cached IDnowOrchestrator singleton, used here to stop processing, reset captured frames and
     * restart tracking between steps.
     */
    public IDnowOrchestrator orchestrator;

    /**
     * Receiver of connectivity changes from ConnectivityReceiver; while it is null, connectivity
     * broadcasts are ignored.
     */
    public ConnectionListener networkHandler;

    /**
     * Cleared by startSession when a paused session goes on.
     */
    public boolean sessionPaused;

    /**
     * Written only through the static setResumeRequested accessor.
     */
    public boolean resumeRequested;

    // While true, incoming server responses are queued but not handled
    public boolean stepCancelled;

    /**
     * Queue of user feedback and confirmation messages built from each server answer; while it
     * still holds messages, the handler shows the next one instead of handling the step result,
     * and the stored currentResponse is what startSession later hands to handleEndState.
     */
    public MessagePresenter feedbackPresenter;

    // Last state handled by handleNextState, used for change detection
    public SessionState previousState;

    /**
     * Owner of the background inactivity timer: onStop starts it and records pausedAt, onResume
     * and onDestroy cancel it, and onResume compares the time away against the background timeout.
     */
    public TimeoutOwner timeoutPresenter;

    /**
     * The last ServiceResponse posted to messageHandler with what 1; startSession hands it to
     * handleEndState again, and IdentPresenter.reset clears it.
     */
    public ServiceResponse currentResponse;

    /**
     * Wraps the root, loading, bottom, status animation and text views built in initViews, and
     * shows or hides the step, status and loading views for the state handlers.
     */
    public StateViews stateViews;

    /**
     * Overlay helper that shows the face comparison and look-left or look-right results;
     * handleNextState case 17 also uses its activity to find the LivenessFragment.
     */
    public ActivityViewHolder progressOverlay;

    /**
     * Forces handleNextState cases 19 and 20 to show their status fragment even when the state has
     * not changed; set by restoreState and startSession, cleared once that fragment is shown.
     */
    public boolean fragmentSwitchPending;

    /**
     * Copied from UiSettings.faceOverlayEnabled each time handleNextState case 34 runs; when true,
     * case 17 shows a status fragment instead of the liveness transitions, and the face comparison
     * result is shown with this flag.
     */
    public boolean selfieOverlayEnabled;

    /**
     * Finds the visible scan or capture fragment for tap-to-focus, sets the card border alpha by
     * torch state and shows the OCR or security confirmation.
     */
    public OverlayController overlayController;

    /**
     * Taken from UiSettings.idVerificationEnabled when a security feature state (handleNextState
     * cases 22 and 23) starts.
     */
    public boolean securityFeatureEnabled;

    // Countdown timer for auto-advance through steps (null when not active)
    public CountDownTimer stepTimer;

    /**
     * Step number of the scan instruction screen last chosen (3, 10, 11 or 12 in this class);
     * resetStepState refreshes the scan fragment only at 3, and a failed OCR resets the step views
     * only at 11.
     */
    public int currentStep;

    /**
     * Recording option last passed to openBackCamera or openFrontCamera, starting as true;
     * onResume reopens the camera with it, so the option survives a pause.
     */
    public boolean cameraOption;

    /**
     * Set atomically by the first liveness state of handleNextState case 17, so only that one adds
     * the LivenessFragment and later liveness states update the existing one; case 21 clears it
     * when it removes the fragment.
     */
    public AtomicBoolean transitionInProgress;

    // Message handler for state transitions and error display
    public Handler messageHandler;

    /**
     * Drives the JalvoLia face map session: created with this activity as listener by
     * handleNextState case 28, finalized or retried by handleEndState case 28, and dropped in
     * onDestroy.
     */
    public FaceMapProcessor zoomSessionHelper;

    // ---- Views / layout ----

    public IDnowVideoRenderer videoRenderer;
    /**
     * Card outline over the preview, shown only while the tracker reports a found document and
     * hidden after capture and OCR.
     */
    public IDnowIDCardBorder idCardBorder;
    public TextView titleText;
    /**
     * Document type passed to the scan and capture fragments; showDocumentPhase sets it to IDCARD
     * when the front OCR instruction state starts.
     */
    public DocumentType selectedDocumentType;
    public TextView subtitleText;

    /**
     * Reset to 0 in handleEndState case 52 before the signing PDFs are saved with
     * SigningDocumentCallback.
     */
    public int savedPdfCount;

    /**
     * Camera capture controller made in initViews; its state object is shared with the
     * orchestrator, its callback is this activity (onCaptured), and its sensor listener is
     * registered in onResume and removed in onPause.
     */
    public CaptureController cameraController;

    /**
     * The orchestrator's websocket client as held by this activity; abortSession uses its presence
     * to choose between sending an abort request and cancelling at once, and onDestroy disconnects
     * and clears it.
     */
    public NetworkCallback webSocketClient;

    /**
     * TrackingListener that startIdentFlow adds to the tracker; it shows or hides the card border
     * on each tracking result.
     */
    public ProcessingListener trackingResultReceiver;

    // The state whose result is currently being processed
    public SessionState resultState;

    // The next state the server has indicated
    public SessionState nextState;

    public CaptureCallback captureCallback;
    /**
     * Close button; its click opens the abort dialog, and the scan, capture, status and input
     * screens hide it.
     */
    public LottieAnimationView closeButton;
    public LottieAnimationView loadingAnimation;
    public ConstraintLayout rootLayout;
    /**
     * Container that step fragments are replaced into; its postDelayed also carries the delayed
     * result and send steps of both handlers.
     */
    public RelativeLayout fragmentContainer;
    public ConstraintLayout bottomLayout;

    // True while the capture step is finishing
    public boolean busy;

    public boolean cameraStarted;

    /**
     * True from the start of a security feature state (handleNextState cases 22 and 23) until
     * handleEndState gets its answer.
     */
    public boolean securityCheckPending;

    // Countdown timer that finishes the session after an abort request
    public CountDownTimer networkErrorTimeout;

    // Start time of the current step's 3-second result window
    public long stepTimeoutStart;

    public final String tag = IDnowActivity.class.getSimpleName();
    /**
     * Whether the capture hint is allowed; starts true and is cleared by openFrontCamera, the
     * document options step, the OCR result step, the security answer and the first tracked card
     * border.
     */
    public boolean captureHintEnabled = true;
    /**
     * True while a ReadID MRZ or NFC screen is launched, so onStop skips the background timeout;
     * onActivityResult clears it for request codes 100 and 101.
     */
    public boolean readIdLaunched = false;
    /**
     * Marks that the NFC MRZ scanning state was reached, so that in the NFC data verification
     * state showNfcRetry launches the NFC reading directly; cleared when a ReadID screen returns
     * with errors.
     */
    public boolean nfcScanAttempted = false;
    /**
     * Cleared when a JalvoLia activity result arrives and set again on success, in JalvoLia handling
     * and after a retry.
     */
    public boolean zoomStatusOk = true;
    /**
     * Set by the feedback presenter: a user feedback was shown, its dialog was opened (only the
     * first one opens it), and an error dialog was shown.
     */
    public boolean feedbackShown;
    public boolean dialogShown;
    public boolean errorShown;
    /**
     * Whether the capture screen's guide stays visible while a user feedback is shown.
     */
    public boolean showGuide;
    /**
     * Set by any continue click and cleared when JalvoLia state 27 ends.
     */
    public boolean zoomFlowStarted = false;
    /**
     * A face feedback pauses the session: the face step it paused (run again on resume), the
     * pause's timing, and whether the face dialog shows again on resume.
     */
    public SessionState pendingState;
    /**
     * Expiry check for a face feedback pause, built on the same background timeout setting as
     * onResume.
     */
    public final SessionTimeout sessionTimeout = new SessionTimeout(this);
    public boolean stateRestored;
    public boolean showFaceDialogOnResume;
    /**
     * The state of the document image that the capture started for; its preview answer carries it.
     */
    public SessionState documentImage;
    /**
     * Restarts the ident in this activity by releasing the orchestrator, clearing the states and
     * running startIdentFlow again.
     */
    public final IdentPresenter identPresenter = new IdentPresenter(this);

    // ------------------------------------------------------------------
    // Static accessors
    // ------------------------------------------------------------------

    public static boolean setResumeRequested(IDnowActivity activity, boolean requested) {
        // Writes the field and returns the same value, so a caller can set it inside an
        // expression; the other boolean setters below follow this pattern.
        activity.resumeRequested = requested;
        return requested;
    }

    public static void showProcessingScreen(IDnowActivity activity) {
        ProcessingFragment.show(activity);
    }

    public static boolean setErrorShown(IDnowActivity activity, boolean shown) {
        activity.errorShown = shown;
        return shown;
    }

    public static boolean setStepCancelled(IDnowActivity activity, boolean cancelled) {
        activity.stepCancelled = cancelled;
        return cancelled;
    }

    public static void hideAbortDialog(IDnowActivity activity) {
        AbortDialogFragment.hide(activity);
    }

    public static boolean setCameraStarted(IDnowActivity activity, boolean started) {
        activity.cameraStarted = started;
        return started;
    }

    public static void abortSession(IDnowActivity activity) {
        // With a websocket client, the server is asked to abort and AbortTimer cancels the ident
        // about 500 ms later; onDestroy cancels that timer, so it cannot fire on a destroyed
        // activity. Without a client the orchestrator is reset and the ident is cancelled at once.
        NetworkCallback client = activity.webSocketClient;
        if (client != null) {
            WebSocketClient socket = (WebSocketClient) client;
            String msg = "Sending Abort Request " + Thread.currentThread().getId();
            // The request id comes from the client's own counter, and the token is the session key
            // the client was built or updated with in startIdentFlow.
            socket.sendRequest(RequestFactory.createAbortRequest(socket.nextRequestId(), socket.token), null);
            (activity.networkErrorTimeout = new AbortTimer(activity, 500L, 1000L)).start();
        } else {
            IDnowOrchestrator.getInstance().reset();
            activity.cancelIdent();
        }
    }

    public static void endCapture(IDnowActivity activity) {
        activity.finishCaptureStep();
    }

    public static void updateUiOnMain(IDnowActivity activity) {
        // runOnUiThread posts UpdateUiRunnable to the main thread, so this accessor can be used
        // from any thread.
        activity.runOnUiThread(new UpdateUiRunnable(activity));
    }

    public static void showResultsScreen(IDnowActivity activity) {
        SessionTimeoutFragment.show(activity);
    }

    public static void showDocumentChoice(IDnowActivity activity, int field, String fieldId, List docOptions) {
        CountryListFragment.launch(activity, field, fieldId, docOptions);
    }

    public static void showSessionScreen(IDnowActivity activity, SessionState state) {
        StateInfoFragment.show(activity, state);
    }

    public static void updateUserInputItem(IDnowActivity activity, InputFieldUpdate update) {
        // Only acts when the user input fragment exists. A non-null update overwrites the value
        // and label of the item at its position, refreshes only that row and passes the whole item
        // list to the adapter's listener; the keyboard is hidden either way.
        UserInputFragment fragment = UserInputFragment.find(activity);
        if (fragment != null) {
            UserInputAdapter adapter = fragment.adapter;
            if (update != null) {
                update.toString();
                int position = update.position;
                adapter.items.get(position).value = update.value;
                adapter.items.get(position).label = update.label;
                adapter.notifyItemChanged(position);
                adapter.listener.onItemsChanged(adapter.items);
            }
            IDnowCommonUtils.hideKeyboard(fragment.getContext(), fragment.recyclerView);
        }
    }

    /**
     * Returns true when the activity's next state requires the OCR editing UI.
     */
    public static boolean isOcrState(IDnowActivity activity) {
        // Because && binds tighter than ||, busy only matters for FRONT_SECURITY_FEATURE:
        // FRONT_OCR or BACK_OCR return true even while busy, FRONT_SECURITY_FEATURE returns true
        // only when not busy, and every other state returns false.
        SessionState state = activity.nextState;
        return state == SessionState.FRONT_OCR || state == SessionState.BACK_OCR
                || state == SessionState.FRONT_SECURITY_FEATURE && !activity.busy;
    }

    public static boolean storeCaptureHintEnabled(IDnowActivity activity, boolean enabled) {
        activity.captureHintEnabled = enabled;
        return enabled;
    }

    public static void clearBusyState(IDnowActivity activity) {
        activity.resetStepState();
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics is set up before the permission check, so the permission outcome can be
        // logged.
        Analytics2.initialize(this);
        Analytics2.registerLifecycle(this);

        // Views are built only once the camera is allowed; otherwise onRequestPermissionsResult
        // calls initViews after a grant or ends the ident as cancelled. Below API level 23 no
        // request is made here.
        if (CameraPermissionUtils.hasCameraPermission(this)) {
            initViews();
        } else {
            Analytics2.logMessage("Camera Access Request shown");
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, 0);
            }
        }

        ThemeColors.apply(this);

        // Guards the single LivenessFragment in handleNextState case 17; it starts as false.
        transitionInProgress = new AtomicBoolean();

        // Main-looper handler through which results reach the UI thread: what 1 carries a
        // ServiceResponse for the state machine, what 2 carries an error text that ends the ident
        // with an ERROR result, and other values are ignored.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what != 1) {
                    if (what == 2) {
                        String errorMsg = (String) msg.obj;
                        // The orchestrator is released before its listener hears the ERROR result,
                        // then its activity reference is cleared and this activity finishes;
                        // cancelIdent and the permission denial use the same order.
                        IDnowOrchestrator orch = IDnowOrchestrator.getInstance();
                        IDnowResult result = new IDnowResult(
                                IDnowResult.IDnowStatusCode.ERROR, errorMsg);
                        orch.release();
                        orch.listener.onIdentResult(result);
                        orch.activity = null;
                        IDnowActivity.this.finish();
                    }
                } else {
                    // An answer naming a next state other than NONE moves nextState forward and
                    // records the answer's own state as resultState; a NONE answer leaves both as
                    // they were, and handleEndState then ignores it.
                    IDnowActivity.this.currentResponse = (ServiceResponse) msg.obj;

                    if (IDnowActivity.this.currentResponse.response.getNextState() != SessionState.NONE) {
                        IDnowActivity.this.nextState =
                                IDnowActivity.this.currentResponse.response.getNextState();
                        IDnowActivity.this.resultState = IDnowActivity.this.currentResponse.state;
                    }

                    // Enqueue feedback / confirm messages from the response
                    MessagePresenter presenter = IDnowActivity.this.feedbackPresenter;
                    ServiceResponse response = IDnowActivity.this.currentResponse;
                    // Each feedback and confirmation message gets the next
                    // MessagePresenter.instanceCount value as its id, so ids keep rising across
                    // answers.
                    List feedbackMessages = response.response.getFeedbackMessages();
                    if (!UiHelper.isEmptyCollection(feedbackMessages)) {
                        for (de.valvidex.ai.websocket.core.Message feedback
                                : (List<de.valvidex.ai.websocket.core.Message>) feedbackMessages) {
                            FeedbackData message = new FeedbackData(FeedbackData.FeedbackType.USER_FEEDBACK,
                                    feedback.getDescriptionKey(), feedback.getTitleKey(),
                                    feedback.getDisplayDuration(), MessagePresenter.instanceCount++);
                            presenter.messageQueue.add(message);
                        }
                    }
                    List confirmMessages = response.response.getConfirmMessages();
                    if (!UiHelper.isEmptyCollection(confirmMessages)) {
                        for (ConfirmMessage confirm : (List<ConfirmMessage>) confirmMessages) {
                            FeedbackData message = new FeedbackData(FeedbackData.FeedbackType.USER_CONFIRMATION,
                                    confirm.getDescriptionKey(), confirm.getTitleKey(), confirm.getCancelKey(),
                                    confirm.getRejectKey(), confirm.getTitleParams(),
                                    confirm.getDescriptionParams(), MessagePresenter.instanceCount++);
                            presenter.messageQueue.add(message);
                        }
                    }

                    // With stepCancelled set, the answer is only stored and its messages queued.
                    // Otherwise a waiting message is shown first, and handleEndState runs here
                    // only when no message is waiting.
                    if (!IDnowActivity.this.stepCancelled) {
                        if (IDnowActivity.this.feedbackPresenter.hasPendingMessages()) {
                            IDnowActivity.this.feedbackPresenter.showNextMessage(true);
                        } else {
                            IDnowActivity.this.handleEndState(IDnowActivity.this.currentResponse);
                        }
                    }
                }
            }
        };

        // The view is an empty anonymous TimeoutView, so the presenter only keeps the timer and
        // pause data used by onStop and onResume.
        timeoutPresenter = new TimeoutOwner(new TimeoutView() {});
        // The camera opens with recording enabled until a state handler chooses otherwise.
        cameraOption = true;
    }

    public final void initViews() {
        // With the test UI flag, the test layout is used and a presenter named TestUIPresenterImpl
        // in TestUiSupport's package is created by class name and attached; any Throwable from
        // creating it is caught.
        if (RenderConfig.testUiEnabled) {
            setContentView(LayoutRes.testActivity);
            TestUiPresenter testPresenter = null;
            try {
                testPresenter = (TestUiPresenter) Class
                        .forName(TestUiSupport.class.getPackage().getName()
                                + ".TestUIPresenterImpl")
                        .newInstance();
            } catch (Throwable ignored) {}
            testPresenter.attach(this);
        } else {
            setContentView(LayoutRes.mainActivity);
        }

        // The receivers are made before the flow can start here, since startIdentFlow adds
        // trackingResultReceiver to the tracker.
        connectivityReceiver = new ConnectivityReceiver(this);
        trackingResultReceiver = new TrackingListener(this);

        // The holder is a shared singleton, so nfcChipSupported is reset for this screen;
        // onActivityResult sets it again only for a chip reported as SUPPORTED.
        sessionData = SessionFrameHolder.getInstance();
        sessionData.nfcChipSupported = false;
        orchestrator = IDnowOrchestrator.getInstance();

        // Wire up UI references
        fragmentContainer = findViewById(ResourceIds.fragmentContainer);
        videoRenderer = findViewById(ResourceIds.videoRenderer);
        idCardBorder = findViewById(ResourceIds.idCardBorder);
        idCardBorder.setOnClickListener(null);
        closeButton = findViewById(ResourceIds.closeButton);
        rootLayout = findViewById(ResourceIds.rootLayout);
        rootLayout.setBackgroundColor(getResources().getColor(ColorRes.screenBackground));
        loadingAnimation = findViewById(ResourceIds.loadingAnimation);
        bottomLayout = findViewById(ResourceIds.bottomLayout);
        titleText = findViewById(ResourceIds.titleText);
        IDnowCommonUtils.setFont(this, titleText, "bold");
        subtitleText = findViewById(ResourceIds.subtitleText);
        LottieAnimationView animImageView = findViewById(ResourceIds.statusAnimation);
        // StateViews receives the views it toggles, so it is built after all the findViewById
        // calls above.
        stateViews = new StateViews(rootLayout, loadingAnimation, bottomLayout,
                animImageView, titleText, subtitleText);

        progressOverlay = new ActivityViewHolder(this);
        overlayController = new OverlayController(this);

        // The close button's accessibility text is localized, its Lottie animation is loaded from
        // a raw resource, and the animation's disabledState layer is tinted white.
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.closeAnimation);
        UiHelper.applyAnimationColor(closeButton, "disabledState",
                ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbortDialogFragment.show(IDnowActivity.this);
            }
        });

        // Show intro or go straight to the ident flow
        if (UiSettings.getInstance().showIntro
                && !UiHelper.isEmptyCollection(SessionFrameHolder.getInstance().introItems)) {
            // A non-empty flowType picks the QES intro over the plain one, and startIdentFlow uses
            // the same test to remove whichever was shown. With showIntro off or no intro items,
            // the flow starts at once.
            if (!TextUtils.isEmpty(SessionFrameHolder.getInstance().flowType)) {
                QesIntroFragment.show(this);
            } else {
                IntroFragment.showIntroFragment(this);
            }
        } else {
            startIdentFlow();
        }

        // Start camera capture
        cameraController = new CaptureController(this, videoRenderer,
                IDnowOrchestrator.getInstance().frameStore);
        cameraController.callback = this;
        IDnowOrchestrator.getInstance().cameraState = cameraController.state;

        // Touches on the preview and on the card border both go to onTouch for tap-to-focus.
        videoRenderer.setOnTouchListener(this);
        idCardBorder.setOnTouchListener(this);

        // The feedback presenter exists only from here on, and the message handler's what 1 path
        // uses it.
        feedbackPresenter = new MessagePresenter(new ActivityMessageView(this));
        IDnowCommonUtils.setFont(this, subtitleText, "regular");
    }

    /**
     * Hides the intro screen, connects to the server and starts the service controller.
     */
    public void startIdentFlow() {
        if (!TextUtils.isEmpty(SessionFrameHolder.getInstance().flowType)) {
            QesIntroFragment.hide(this);
        } else {
            IntroFragment.removeIntroFragment(this);
        }

        stateViews.showStep(this);

        IDnowOrchestrator orch = IDnowOrchestrator.getInstance();

        // Create the websocket client
        if (orch.socketClient == null) {
            // A single WebSocketClient is kept in a static field: it is created on first use,
            // given the new session key when the key differs (Objects.equals treats two nulls as
            // equal), and reused otherwise.
            String token = orch.sessionKey;
            WebSocketClient client = WebSocketClient.instance;
            if (client == null) {
                WebSocketClient.instance = new WebSocketClient(token);
            } else if (!Objects.equals(token, client.token)) {
                WebSocketClient.instance.updateToken(token);
            }
            orch.socketClient = WebSocketClient.instance;
        }

        // A new frame store thread is started on every call, including a restart through
        // IdentPresenter.start.
        new Thread(orch.frameStore, "FRAME_STORE_THREAD").start();

        // Create the tracker
        if (orch.tracker == null) {
            // The tracker is made once per orchestrator, fake or real according to RenderConfig,
            // and is then registered for PLANE_SERVICE frames so it receives camera planes from
            // the frame store.
            if (RenderConfig.fakeTrackerEnabled) {
                orch.tracker = new FakeTracker(orch.frameStore);
            } else {
                orch.tracker = new IDnowTracker(orch.frameStore);
            }
        }

        if (orch.imageConverter == null) {
            orch.imageConverter = new ImageConverter(IDnowOrchestrator.context);
        }

        // Wire tracker as a frame observer
        orch.frameStore.register(ServiceKey.PLANE_SERVICE, (FrameObserver) orch.tracker);

        // Create and start the service controller
        orch.serviceController = new ServiceController(orch.socketClient,
                orch.frameStore, orch.tracker, orch.imageConverter);
        Thread ctrlThread = new Thread(orch.serviceController, "SERVICE_CONTROLLER_THREAD");
        ctrlThread.setPriority(Thread.MAX_PRIORITY);
        ctrlThread.start();

        // Open the websocket connection
        ((WebSocketClient) orch.socketClient).connect();

        // When the client exists, its retryAction shows the connection-lost error through
        // runOnUiThread, so the client may run it from any thread; without a client only an
        // analytics error is logged.
        NetworkCallback client = IDnowOrchestrator.getInstance().socketClient;
        webSocketClient = client;
        if (client != null) {
            Runnable connectionLostAction = new Runnable() {
                @Override
                public void run() {
                    IDnowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IDnowActivity.this.showError(
                                    IDnowActivity.this.getResources().getString(
                                            StringRes.connectionLostMessage));
                        }
                    });
                }
            };
            ((WebSocketClient) client).retryAction = connectionLostAction;
        } else {
            Analytics2.logError("Ident Start Failure",
                    "could not get webSocketClient instance");
        }

        // The orchestrator gets this activity only now, after the client and controller exist.
        IDnowOrchestrator.getInstance().activity = this;

        // Wire tracker result listener
        Tracker tracker = IDnowOrchestrator.getInstance().tracker;
        if (tracker != null) {
            tracker.addListener(this.trackingResultReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: fonts cleared; the step, background and abort timers cancelled so none
        // fires later; torch and camera shut only while a preview runs; the websocket
        // disconnected; analytics flushed; and the face map helper dropped.
        FontStore.clear();

        cancelStepTimer();
        TimeoutOwner presenter = timeoutPresenter;
        CountDownTimer timeoutTimer = presenter.timer;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            presenter.timer = null;
        }
        if (networkErrorTimeout != null) {
            networkErrorTimeout.cancel();
        }
        if (cameraController != null) {
            CameraCapture camera = cameraController.capture;
            if (camera != null && camera.isPreviewing()) {
                setTorchEnabled(false);
                stopCamera();
            }
        }
        if (webSocketClient != null) {
            ((WebSocketClient) webSocketClient).disconnect();
            webSocketClient = null;
        }

        Analytics2.flush();
        zoomSessionHelper = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Resources and the controller's sensor listener are given up here and taken again in
        // onResume.
        super.onPause();
        releaseResources();
        if (cameraController != null) {
            cameraController.sensorManager.unregisterListener(cameraController);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Workaround: certain Sony devices misbehave with touch-to-focus
        if (Build.MANUFACTURER.contains("Sony")) {
            return true;
        }

        // On touch-down, use the current card/document rect as the focus region
        if (motionEvent.getAction() == 0) {
            // The focus region is the card rectangle of the visible scan instruction fragment,
            // else of the visible capture fragment; with neither visible, the touch is consumed
            // without focusing.
            OverlayController overlay = this.overlayController;
            RectF cardRect;
            ScanInstructionFragment scanFrag = ScanInstructionFragment.find(overlay.activity);
            if (scanFrag != null && scanFrag.isVisible()) {
                cardRect = scanFrag.computeCardRect();
            } else {
                DocumentCaptureFragment docFrag =
                        DocumentCaptureFragment.findFragment(overlay.activity);
                if (docFrag != null && docFrag.isVisible()) {
                    cardRect = docFrag.getCardRect();
                } else {
                    cardRect = null;
                }
            }
            if (cardRect != null) {
                // RectF edges are truncated to ints for the camera, so a left edge of 10.7 becomes
                // 10.
                Rect focusRect = new Rect(
                        (int) cardRect.left, (int) cardRect.top,
                        (int) cardRect.right, (int) cardRect.bottom);
                cameraController.capture.focusOnTouch(
                        videoRenderer, motionEvent, focusRect);
            }
        }
        // Every touch is reported as handled, so views below never receive it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // acquireResources is the counterpart of releaseResources in onPause.
        acquireResources();

        if (cameraController != null) {
            // The camera reopens with the last recording option chosen by openBackCamera or
            // openFrontCamera, and the card border alpha follows whether the flash is on.
            cameraController.open(cameraOption);
            SensorManager sensorManager = cameraController.sensorManager;
            sensorManager.registerListener(cameraController,
                    sensorManager.getDefaultSensor(1), 3);
            boolean hasTorch = cameraController != null && cameraController.capture != null
                    && cameraController.capture.isFlashOn();
            if (hasTorch) {
                overlayController.updateCardBorderAlpha(true);
            } else {
                overlayController.updateCardBorderAlpha(false);
            }
        }

        // Cancel the background timeout and check whether it has expired
        TimeoutOwner presenter = timeoutPresenter;
        CountDownTimer timeoutTimer = presenter.timer;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            presenter.timer = null;
        }
        // With the default 30000 ms timeout, a stop at time t and a resume at t + 45000 ms give
        // 45000 ≥ 30000, so the session timeout screen appears; a resume at t + 20000 ms shows
        // nothing. The paused flag is cleared first, so a later resume does not count the same
        // absence.
        if (presenter.paused) {
            presenter.paused = false;
            long elapsed = System.currentTimeMillis() - presenter.pausedAt;
            Integer timeout = UiSettings.getInstance().backgroundTimeout;
            if (elapsed >= (timeout == null ? 30000 : timeout.intValue())) {
                showResultsScreen(this);
            }
        }

        // A missing network on return is reported at once through showError.
        if (!IDnowCommonUtils.isNetworkConnected(this)) {
            showError(getResources().getString(StringRes.connectionLostMessage));
        }
    }

    @Override
    public void onStart() {
        Analytics2.onActivityStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The camera is closed on every stop and reopened by onResume.
        stopCamera();

        // Start an inactivity timeout while the user is away
        if (!readIdLaunched) {
            TimeoutOwner presenter = timeoutPresenter;
            presenter.paused = true;
            presenter.pausedAt = System.currentTimeMillis();
            Integer timeout = UiSettings.getInstance().backgroundTimeout;
            CountDownTimer timeoutTimer = new TimeoutTimer(presenter,
                    timeout == null ? 30000 : timeout.intValue(), 1000L);
            presenter.timer = timeoutTimer;
            timeoutTimer.start();
        }

        Analytics2.onActivityStop();
    }

    // ------------------------------------------------------------------
    // Hardware back button
    // ------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly: it is ignored once FINISHED, closes the abort
        // fragment unless abortDialogLocked is set, closes a visible document fragment, and
        // otherwise asks in the abort dialog.
        if (nextState == SessionState.FINISHED) {
            return;
        }
        AbortFragment abortFrag = AbortFragment.find(this);
        if (abortFrag != null && abortFrag.isVisible()) {
            if (!UiSettings.getInstance().abortDialogLocked) {
                UiHelper.hideFragment(this, AbortFragment.class);
            }
        } else {
            DocumentFragment docFrag = DocumentFragment.find(this);
            if (docFrag != null && docFrag.isVisible()) {
                UiHelper.hideFragment(this, DocumentFragment.class);
            } else {
                AbortDialogFragment.show(this);
            }
        }
    }

    // ------------------------------------------------------------------
    // Runtime permission result
    // ------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the camera entry counts, granted when its result is 0, which is
        // PackageManager.PERMISSION_GRANTED. Null or empty arrays, a missing camera entry or a
        // denial all end the ident as CANCELLED with an empty message.
        boolean granted = false;

        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].contentEquals("android.permission.CAMERA")) {
                    if (grantResults[i] == 0) {
                        granted = true;
                    }
                    break;
                }
            }
        }

        if (granted) {
            Analytics2.logMessage("Camera Access - OK");
            initViews();
        } else {
            Analytics2.logMessage("Camera Access - Cancel Button");
            IDnowOrchestrator orch = IDnowOrchestrator.getInstance();
            IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, "");
            orch.release();
            orch.listener.onIdentResult(result);
            orch.activity = null;
            finish();
        }
    }

    @Override
    public void onCaptured() {
        // An additional document image capture only reports its state to the server, on the
        // calling thread; any other capture switches screens on the UI thread, with a type 2
        // status fragment for frontal face verification and the capture fragment at index 1 for
        // the rest.
        if (nextState == SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE) {
            IDnowOrchestrator.getInstance().send(new ServiceInput<>(nextState, null));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionState state = IDnowActivity.this.nextState;
                    if (state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION) {
                        showFragment(state, 2);
                    } else {
                        showQualityFragment(state, 1);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // Receive results from external activities (ReadID, JalvoLia zoom)
    // ------------------------------------------------------------------

    /**
     * Routes results from the ReadID MRZ (100) and NFC (101) screens and the JalvoLia zoom session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the MRZ scan and 101 the NFC read, both launched below. Any other request with
        // data is treated as a JalvoLia session result.
        if (requestCode == 100) {
            // ---- ReadID MRZ result ----
            readIdLaunched = false;
            try {
                Class<?> readIDClass = Class.forName("com.readid.core.ReadID");
                // The result is read by reflection as ReadID.getResult(MRZResult.class, data), so
                // no ReadID type is referenced directly.
                if (resultCode == RESULT_OK) {
                    Method getResultMethod = readIDClass.getMethod(
                            "getResult", Class.forName("java.lang.Class"), Intent.class);
                    Class<?> mrzResultClass = Class.forName("com.readid.mrz.results.MRZResult");
                    Object mrzResult = getResultMethod.invoke(null, mrzResultClass, data);
                    if (mrzResult != null) {
                        // Store NFC access key if available
                        Object nfcAccessKey = mrzResultClass.getMethod("getNfcAccessKey")
                                .invoke(mrzResult);
                        // The MRZ access key is kept for launchReadIdNfc, which then uses it
                        // instead of building a key from the server's document data.
                        if (nfcAccessKey != null) {
                            SessionFrameHolder.getInstance().nfcAccessKey = nfcAccessKey;
                        }
                        // Store NFC chip support status
                        Enum nfcChipSupport = (Enum) mrzResultClass.getMethod("getNFCChipSupport")
                                .invoke(mrzResult);
                        Enum supported = Enum.valueOf(
                                (Class) Class.forName("com.readid.core.results.NFCChipSupport"), "SUPPORTED");
                        // Enum constants are unique, so an identity check against SUPPORTED is
                        // enough; any other value leaves nfcChipSupported false as initViews set
                        // it.
                        if (nfcChipSupport != null && nfcChipSupport == supported) {
                            SessionFrameHolder.getInstance().nfcChipSupported = true;
                        }
                        Object mrzData = mrzResultClass.getMethod("getMRZData").invoke(mrzResult);
                        String mrzString = mrzData == null ? null
                                : (String) Class.forName("nl.innovalor.ocr.engine.mrz.MRZData")
                                .getMethod("toString").invoke(mrzData);
                        if (nfcChipSupport != null && mrzData != null) {
                            HashMap trackingData = new HashMap<>();
                            trackingData.put("FullMRZ", mrzString);
                            trackingData.put("NFCChipSupported", UiHelper.describeNfcSupport(nfcChipSupport));
                            Analytics2.logMessage("ReadID MRZ Document Info");
                        }
                        // A non-null MRZ result sends the current next state to the server; a null
                        // result sends nothing.
                        ServiceInput input = new ServiceInput<>(nextState, null);
                        IDnowOrchestrator.getInstance().send(input);
                    }
                } else if (((Map) readIDClass.getMethod("getErrors").invoke(null)).isEmpty()) {
                    launchReadIdMrz();
                } else {
                    nfcScanAttempted = false;
                    showNfcRetry();
                }
                // ReadID data is cleared after each handled result; a reflection failure before
                // this skips it and is only printed.
                readIDClass.getMethod("clearAllData").invoke(null);
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
            }
        } else if (requestCode == 101) {
            // ---- ReadID NFC result ----
            readIdLaunched = false;
            try {
                Class<?> readIDClass = Class.forName("com.readid.core.ReadID");
                if (resultCode == RESULT_OK) {
                    Method getResultMethod = readIDClass.getMethod(
                            "getResult", Class.forName("java.lang.Class"), Intent.class);
                    Class<?> nfcResultClass = Class.forName("com.readid.nfc.results.NFCResult");
                    Object nfcResult = getResultMethod.invoke(null, nfcResultClass, data);
                    if (nfcResult != null) {
                        Object session = nfcResultClass.getMethod("getReadIDSession")
                                .invoke(nfcResult);
                        // Only a result that carries a ReadID session sends the next state, after
                        // its session id is stored in the holder.
                        if (session != null) {
                            String sessionId = (String) Class.forName(
                                    "nl.innovalor.mrtd.model.ReadIDSession")
                                    .getMethod("getSessionId").invoke(session);
                            SessionFrameHolder.getInstance().readIdSessionId = sessionId;
                            ServiceInput input = new ServiceInput<>(nextState, null);
                            IDnowOrchestrator.getInstance().send(input);
                        }
                    }
                } else if (((Map) readIDClass.getMethod("getErrors").invoke(null)).isEmpty()) {
                    launchReadIdNfc();
                } else {
                    nfcScanAttempted = false;
                    showNfcRetry();
                }
                readIDClass.getMethod("clearAllData").invoke(null);
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
            }
        } else if (data != null) {
            // JalvoLia zoom session result
            zoomStatusOk = false;
            // The flag is cleared before the result is read, so only
            // SESSION_COMPLETED_SUCCESSFULLY sets it back; a null result leaves it false and
            // changes no screen.
            ZoomSessionResult zoomResult = ZoomSessionActivity
                    .getZoomSessionResultFromActivityResult(data);
            if (zoomResult != null) {
                String resultMessage = "onActivityResult zoomSessionResult status: "
                        + zoomResult.getStatus();

                // Both cancel paths reopen the JalvoLia fragment and offer the abort dialog.
                // Pending JalvoLia HTTP requests are cancelled on timeout and on cancel.
                if (zoomResult.getStatus() != ZoomSessionStatus.USER_CANCELLED
                        && zoomResult.getStatus()
                                != ZoomSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) {

                    // A timeout and any other unsuccessful status reopen the JalvoLia fragment for
                    // another try; statuses other than the timeout do so without cancelling the
                    // pending requests.
                    if (zoomResult.getStatus() == ZoomSessionStatus.TIMEOUT) {
                        ZoomHttpClient.cancelPendingRequests();
                        showJalvoLiaFragment();
                    } else if (zoomResult.getStatus()
                            == ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
                        zoomStatusOk = true;
                        Analytics2.trackStep("TS_Video_selfie");
                        Analytics2.logMessage("Video_selfie finished with success");
                        // Success handles the current next state again, which in case 28 creates a
                        // new FaceMapProcessor when the state changed or continue was clicked.
                        handleNextState(nextState);
                    } else {
                        showJalvoLiaFragment();
                    }
                } else {
                    ZoomHttpClient.cancelPendingRequests();
                    showJalvoLiaFragment();
                    AbortDialogFragment.show(this);
                    Analytics2.logMessage("Video_selfie canceled");
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Listeners are set as fragments attach, so a fragment that the system restores gets them
        // too.
        if (fragment instanceof UserInputFragment) {
            ((UserInputFragment) fragment).listener = new UserInputCallback(this);
        } else if (fragment instanceof CountryListFragment) {
            ((CountryListFragment) fragment).callback = new CountryListFragment.Listener() {};
        } else if (fragment instanceof AbortDialogFragment) {
            ((AbortDialogFragment) fragment).listener = new AbortDialogFragment.ConsentListener() {
                @Override
                public void onResult(Boolean confirmed) {
                    IDnowActivity.hideAbortDialog(IDnowActivity.this);
                    // Declining the abort dialog during JalvoLia liveness reopens the JalvoLia
                    // fragment that the dialog was shown over.
                    if (confirmed) {
                        IDnowActivity.abortSession(IDnowActivity.this);
                    } else if (IDnowActivity.this.nextState
                            == SessionState.JALVOLIA_LIVENESS) {
                        IDnowActivity.this.showJalvoLiaFragment();
                    }
                }
            };
        } else if (fragment instanceof AbortFragment) {
            ((AbortFragment) fragment).listener = new AbortFragment.AbortListener() {
                @Override
                public void onAbort() {
                    IDnowActivity.abortSession(IDnowActivity.this);
                }
            };
        } else if (fragment instanceof JalvoLiaFragment) {
            // The JalvoLia SDK is initialized each time its fragment attaches: with the default
            // label when fallbackLabel is empty, otherwise through initializeWithLicense with
            // fallbackLabel first; both pass the configured public key and a ZoomInitCallback on
            // this activity.
            ZoomInitCallback initCallback = new ZoomInitCallback(this);
            if (TextUtils.isEmpty(UiHelper.fallbackLabel)) {
                ZoomSDK.initialize(this, UiHelper.defaultLabel, JalvoLiaConfig.publicKey,
                        initCallback);
            } else {
                ZoomSDK.initializeWithLicense(this, UiHelper.fallbackLabel,
                        UiHelper.defaultLabel, JalvoLiaConfig.publicKey, initCallback);
            }

            // Default JalvoLia theme
            ZoomCustomization theme = new ZoomCustomization();
            Typeface regularFont = FontStore.getTypeface(this, "regular");
            Typeface boldFont = FontStore.getTypeface(this, "bold");

            int bgColor = ColorRes.overlayBackground;
            int fgColor = ColorRes.overlayForeground;

            theme.getOverlayCustomization().backgroundColor = bgColor;
            theme.getOverlayCustomization().showBrandingImage = false;
            theme.getOverlayCustomization().brandingImage = 0;
            theme.getGuidanceCustomization().backgroundColors = bgColor;
            theme.getGuidanceCustomization().foregroundColor = fgColor;
            theme.getGuidanceCustomization().buttonTextNormalColor = fgColor;
            theme.getGuidanceCustomization().buttonBackgroundNormalColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON);
            theme.getGuidanceCustomization().buttonTextHighlightColor = fgColor;
            theme.getGuidanceCustomization().buttonBackgroundHighlightColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY_BUTTON_PRESSED);
            theme.getGuidanceCustomization().buttonTextDisabledColor = fgColor;
            theme.getGuidanceCustomization().buttonBackgroundDisabledColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_DISABLED);
            theme.getGuidanceCustomization().buttonBorderColor = 0;
            theme.getGuidanceCustomization().buttonBorderWidth = 0;
            theme.getGuidanceCustomization().buttonCornerRadius =
                    UiSettings.getInstance().getCornerRadius();
            theme.getGuidanceCustomization().buttonRelativeWidth = 1.0F;
            theme.getGuidanceCustomization().readyScreenOvalFillColor = 0;
            theme.getGuidanceCustomization().readyScreenTextBackgroundColor = fgColor;
            theme.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            theme.getGuidanceCustomization().retryScreenImageBorderColor = 0;
            theme.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            theme.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            theme.getGuidanceCustomization().retryScreenOvalStrokeColor = fgColor;
            theme.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
            theme.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            theme.getGuidanceCustomization().enableRetryScreenBulletedInstructions = true;
            theme.getGuidanceCustomization().headerFont = regularFont;
            theme.getGuidanceCustomization().subtextFont = regularFont;
            theme.getGuidanceCustomization().buttonFont = boldFont;
            theme.getGuidanceCustomization().readyScreenHeaderFont = boldFont;
            theme.getGuidanceCustomization().readyScreenSubtextFont = regularFont;
            theme.getGuidanceCustomization().retryScreenHeaderFont = boldFont;
            theme.getGuidanceCustomization().retryScreenSubtextFont = regularFont;
            theme.getResultScreenCustomization().backgroundColors = bgColor;
            theme.getResultScreenCustomization().foregroundColor = fgColor;
            theme.getResultScreenCustomization().activityIndicatorColor = fgColor;
            theme.getResultScreenCustomization().customActivityIndicatorRotationInterval = 800;
            theme.getResultScreenCustomization().resultAnimationForegroundColor = fgColor;
            theme.getResultScreenCustomization().resultAnimationSuccessBackgroundImage =
                    DrawableResourceIds.resultSuccessBackground;
            theme.getResultScreenCustomization().showUploadProgressBar = true;

            int uploadProgressTrackColor = ColorRes.uploadProgressTrack;
            theme.getResultScreenCustomization().uploadProgressTrackColor =
                    uploadProgressTrackColor;
            theme.getResultScreenCustomization().uploadProgressFillColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            theme.getResultScreenCustomization().messageFont = regularFont;

            int feedbackBgColor = ColorRes.feedbackBackground;
            theme.getFeedbackCustomization().backgroundColors = feedbackBgColor;
            theme.getFeedbackCustomization().textColor = fgColor;
            theme.getFeedbackCustomization().cornerRadius = 5;
            theme.getFeedbackCustomization().elevation = 10;
            theme.getFeedbackCustomization().relativeWidth = 1.0F;
            theme.getFeedbackCustomization().textFont = regularFont;

            theme.getFrameCustomization().backgroundColor = bgColor;
            theme.getFrameCustomization().borderColor = 0;
            theme.getFrameCustomization().borderWidth = 0;
            theme.getFrameCustomization().cornerRadius = 0;
            theme.getFrameCustomization().elevation = 0;
            theme.getFrameCustomization().topMargin = 100;

            theme.getOvalCustomization().strokeColor = fgColor;
            theme.getOvalCustomization().progressColor1 =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            theme.getOvalCustomization().progressColor2 =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);

            int cancelButtonDrawable = DrawableResourceIds.cancelButtonImage;
            theme.getCancelButtonCustomization().customImage = cancelButtonDrawable;
            theme.getCancelButtonCustomization().setLocation(
                    ZoomCancelButtonCustomization.ButtonLocation.CUSTOM);
            // The cancel button uses a custom image at a fixed custom rectangle.
            theme.getCancelButtonCustomization().setCustomLocation(new Rect(12, 12, 28, 28));

            // The theme is stored in JalvoLiaConfig as well as handed to the SDK.
            JalvoLiaConfig.customization = theme;
            ZoomSDK.setCustomization(theme);

            // Low-light JalvoLia theme
            ZoomCustomization lowLightTheme = new ZoomCustomization();
            Typeface regularFontLL = FontStore.getTypeface(this, "regular");
            Typeface boldFontLL = FontStore.getTypeface(this, "bold");
            lowLightTheme.getOverlayCustomization().backgroundColor = bgColor;
            lowLightTheme.getOverlayCustomization().showBrandingImage = false;
            lowLightTheme.getOverlayCustomization().brandingImage = 0;
            lowLightTheme.getGuidanceCustomization().backgroundColors = bgColor;
            lowLightTheme.getGuidanceCustomization().foregroundColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().buttonTextNormalColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().buttonBackgroundNormalColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            lowLightTheme.getGuidanceCustomization().buttonTextHighlightColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().buttonBackgroundHighlightColor =
                    bgColor;
            lowLightTheme.getGuidanceCustomization().buttonTextDisabledColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().buttonBackgroundDisabledColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            lowLightTheme.getGuidanceCustomization().buttonBorderColor = 0;
            lowLightTheme.getGuidanceCustomization().buttonBorderWidth = 0;
            lowLightTheme.getGuidanceCustomization().buttonCornerRadius =
                    UiSettings.getInstance().getCornerRadius();
            lowLightTheme.getGuidanceCustomization().buttonRelativeWidth = 1.0F;
            lowLightTheme.getGuidanceCustomization().readyScreenOvalFillColor = 0;
            lowLightTheme.getGuidanceCustomization().readyScreenTextBackgroundColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().readyScreenTextBackgroundCornerRadius = 5;
            lowLightTheme.getGuidanceCustomization().retryScreenImageBorderColor = 0;
            lowLightTheme.getGuidanceCustomization().retryScreenImageBorderWidth = 2;
            lowLightTheme.getGuidanceCustomization().retryScreenImageCornerRadius = 10;
            lowLightTheme.getGuidanceCustomization().retryScreenOvalStrokeColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getGuidanceCustomization().retryScreenSlideshowInterval = 2000;
            lowLightTheme.getGuidanceCustomization().enableRetryScreenSlideshowShuffle = true;
            lowLightTheme.getGuidanceCustomization().enableRetryScreenBulletedInstructions = true;
            lowLightTheme.getGuidanceCustomization().headerFont = regularFontLL;
            lowLightTheme.getGuidanceCustomization().subtextFont = regularFontLL;
            lowLightTheme.getGuidanceCustomization().buttonFont = boldFontLL;
            lowLightTheme.getGuidanceCustomization().readyScreenHeaderFont = boldFontLL;
            lowLightTheme.getGuidanceCustomization().readyScreenSubtextFont = regularFontLL;
            lowLightTheme.getGuidanceCustomization().retryScreenHeaderFont = boldFontLL;
            lowLightTheme.getGuidanceCustomization().retryScreenSubtextFont = regularFontLL;
            lowLightTheme.getResultScreenCustomization().backgroundColors = bgColor;
            lowLightTheme.getResultScreenCustomization().foregroundColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getResultScreenCustomization().activityIndicatorColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getResultScreenCustomization().customActivityIndicatorRotationInterval =
                    800;
            lowLightTheme.getResultScreenCustomization().resultAnimationForegroundColor =
                    ColorRes.readIdBackground;
            lowLightTheme.getResultScreenCustomization().resultAnimationSuccessBackgroundImage =
                    DrawableResourceIds.resultSuccessBackground;
            lowLightTheme.getResultScreenCustomization().showUploadProgressBar = true;
            lowLightTheme.getResultScreenCustomization().uploadProgressTrackColor =
                    uploadProgressTrackColor;
            lowLightTheme.getResultScreenCustomization().uploadProgressFillColor =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            lowLightTheme.getResultScreenCustomization().messageFont = regularFontLL;
            lowLightTheme.getFeedbackCustomization().backgroundColors =
                    ColorRes.lowLightFeedbackBackground;
            lowLightTheme.getFeedbackCustomization().textColor = ColorRes.readIdBackground;
            lowLightTheme.getFeedbackCustomization().cornerRadius = 5;
            lowLightTheme.getFeedbackCustomization().elevation = 10;
            lowLightTheme.getFeedbackCustomization().relativeWidth = 1.0F;
            lowLightTheme.getFeedbackCustomization().textFont = regularFontLL;
            lowLightTheme.getFrameCustomization().backgroundColor = bgColor;
            lowLightTheme.getFrameCustomization().borderColor = 0;
            lowLightTheme.getFrameCustomization().borderWidth = 0;
            lowLightTheme.getFrameCustomization().cornerRadius = 0;
            lowLightTheme.getFrameCustomization().elevation = 0;
            lowLightTheme.getFrameCustomization().topMargin = 100;
            lowLightTheme.getOvalCustomization().strokeColor = ColorRes.readIdBackground;
            lowLightTheme.getOvalCustomization().progressColor1 =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            lowLightTheme.getOvalCustomization().progressColor2 =
                    ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
            lowLightTheme.getCancelButtonCustomization().customImage =
                    cancelButtonDrawable;
            lowLightTheme.getCancelButtonCustomization().setLocation(
                    ZoomCancelButtonCustomization.ButtonLocation.CUSTOM);
            lowLightTheme.getCancelButtonCustomization().setCustomLocation(
                    new Rect(12, 12, 28, 28));
            // Only the SDK receives the low-light theme; unlike the standard one, it is not stored
            // in JalvoLiaConfig.
            ZoomSDK.setLowLightCustomization(lowLightTheme);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach Insights only while analytics is enabled.
        if (Analytics2.enabled.get()) {
            Insights.sharedInstance().onConfigurationChanged(newConfig);
        }
    }

    // ------------------------------------------------------------------
    // Camera
    // ------------------------------------------------------------------

    public final void openBackCamera(boolean option) {
        // cameraOption is stored even when no reopen happens. The camera closes and reopens only
        // when it is not already at facing "0" with the same recording flag: facing "0" without
        // recording and a call with true reopens, while a second call with true does nothing.
        this.cameraOption = option;
        CaptureController ctrl = cameraController;
        if (!(ctrl.state.cameraFacing.equals("0") && ctrl.recording == option)) {
            ctrl.close();
            ctrl.state.cameraFacing = "0";
            String msg = "open camera " + ctrl.state.cameraFacing;
            ctrl.open(option);
        }
    }

    /**
     * Same rule for facing "1"; afterwards the capture hint is switched off even when the camera
     * was not reopened.
     */
    public final void openFrontCamera(boolean option) {
        this.cameraOption = option;
        CaptureController ctrl = cameraController;
        if (!(ctrl.state.cameraFacing.equals("1") && ctrl.recording == option)) {
            ctrl.close();
            ctrl.state.cameraFacing = "1";
            String msg = "open camera " + ctrl.state.cameraFacing;
            ctrl.open(option);
        }
        setCaptureHintEnabled(false);
    }

    /**
     * Starts the capture of an additional document image: the state is sent, so the session moves
     * on to the capture.
     */
    public void startCapture(SessionState state) {
        // The controller learns the state before the server is told.
        cameraController.sessionState = state;
        IDnowOrchestrator.getInstance().send(new ServiceInput<>(state, null));
    }

    /**
     * Runs the face step that a feedback paused once more, with its screen shown again.
     */
    public void restoreState(SessionState state) {
        // fragmentSwitchPending makes handleNextState cases 19 and 20 show their status fragment
        // even though the state is unchanged; a null state does nothing.
        if (state != null) {
            fragmentSwitchPending = true;
            handleNextState(state);
        }
    }

    /**
     * Clears the screen for a new identification: every fragment goes, and the step views, card
     * border and close button are set back.
     */
    public static void resetViews(IDnowActivity activity) {
        // Every attached fragment is removed in one transaction, and commitAllowingStateLoss lets
        // this run even after the activity state has been saved.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
        activity.stateViews.resetStep(activity);
        activity.idCardBorder.setVisibility(View.GONE);
        activity.setCloseButtonVisible(true);
    }

    public final void stopCamera() {
        if (cameraController != null) {
            cameraController.close();
        }
    }

    public void setTorchEnabled(boolean enable) {
        // Turning on is skipped when the flash is already on; turning off is sent to any open
        // capture.
        if (enable) {
            CaptureController ctrl = cameraController;
            CameraCapture camera = ctrl.capture;
            if (camera != null && !camera.isFlashOn()) {
                ctrl.capture.turnOnTorch();
            }
        } else {
            CameraCapture camera = cameraController.capture;
            if (camera != null) {
                camera.turnOffTorch();
            }
        }
    }

    public final void setCaptureHintEnabled(boolean enabled) {
        if (enabled) {
            captureHintEnabled = true;
        } else {
            captureHintEnabled = false;
        }
    }

    public final void setCloseButtonVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------
    // Session control
    // ------------------------------------------------------------------

    /**
     * Reports a cancelled ident result and finishes this activity.
     */
    public void cancelIdent() {
        // The cancel is logged with the next state; the orchestrator is released before its
        // listener gets the CANCELLED result, and analytics is flushed before finishing.
        Analytics2.logMessage("Cancel at " + nextState);
        IDnowOrchestrator orch = IDnowOrchestrator.getInstance();
        IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, "");
        orch.release();
        orch.listener.onIdentResult(result);
        orch.activity = null;
        Analytics2.flush();
        finish();
    }

    public final void resetStepState() {
        // Clears busy so finishCaptureStep can run again; the scan fragment is refreshed only at
        // step 3, the step that finishCaptureStep shows.
        busy = false;
        if (currentStep == 3) {
            ScanInstructionFragment.refresh(this);
        }
    }

    /**
     * Cancels the current auto-advance step timer and clears the reference.
     */
    public final void cancelStepTimer() {
        if (stepTimer != null) {
            stepTimer.cancel();
            stepTimer = null;
        }
    }

    /**
     * Shows the JalvoLia liveness fragment unless it is already visible.
     */
    public final void showJalvoLiaFragment() {
        // The camera switches to facing "1" without recording before the fragment opens; an
        // already visible fragment is left in place.
        openFrontCamera(false);
        Fragment jalvoliaFrag = JalvoLiaFragment.find(this);
        if (jalvoliaFrag == null || !jalvoliaFrag.isVisible()) {
            SessionState state = SessionState.JALVOLIA_LIVENESS;
            Bundle args = new Bundle();
            args.putInt("fragment_type", 0);
            args.putSerializable("session_state", state);
            UiHelper.openFragment(this, JalvoLiaFragment.class, args);
        }
    }

    public final void finishCaptureStep() {
        // busy makes this run once per capture: it shows scan step 3 for the next state, hides the
        // card border and turns off the torch. resetStepState or a security answer clears busy
        // again.
        if (!busy) {
            busy = true;
            showDocumentFragment(nextState, 3, selectedDocumentType);
            idCardBorder.setVisibility(View.GONE);
            CameraCapture camera = cameraController.capture;
            if (camera != null) {
                camera.turnOffTorch();
            }
        }
    }

    // ------------------------------------------------------------------
    // Step navigation
    // ------------------------------------------------------------------

    public final void showQualityFragment(SessionState state, int containerIndex) {
        // The capture fragment replaces the current one and is put on the back stack;
        // containerIndex (0, 1 or 2 here) goes to the fragment unchanged.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ResourceIds.fragmentContainer,
                DocumentCaptureFragment.newInstance(containerIndex, state, documentType, selectedDocumentType),
                DocumentCaptureFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows the NFC landing screen, or launches the NFC reading directly after a completed MRZ scan.
     */
    public final void showNfcRetry() {
        // Trace: in NFC_MRZ_SCANNING the flag is set and the landing screen opens if absent; later
        // in NFC_DATA_VERIFICATION, with the flag still set, the NFC reading launches without a
        // landing screen. After a ReadID error has cleared the flag, that state shows the landing
        // screen instead.
        SessionState state = nextState;
        if (state == SessionState.NFC_MRZ_SCANNING) {
            nfcScanAttempted = true;
        }
        if (state == SessionState.NFC_DATA_VERIFICATION && nfcScanAttempted) {
            launchReadIdNfc();
            return;
        }
        if (NfcLandingFragment.find(this) == null) {
            Bundle args = new Bundle();
            args.putInt("fragment_type", 0);
            args.putSerializable("session_state", nextState);
            UiHelper.openFragment(this, NfcLandingFragment.class, args);
        }
    }

    /**
     * Applies the app colours to the ReadID screens.
     */
    public final void configureReadIdColors() {
        // All colours are set by reflection on ReadID's shared resources configuration; any
        // failure is printed and the caller's launch carries on.
        try {
            Object resConfig = Class.forName("com.readid.core.ReadIDData")
                    .getMethod("getResourcesConfiguration").invoke(null);
            Class<?> resConfigClass = Class.forName("com.readid.core.configuration.ResourcesConfiguration");

            resConfigClass.getMethod("setPrimaryButtonColor", Integer.class)
                    .invoke(resConfig, ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY));
            resConfigClass.getMethod("setProgressBarColor", Integer.class)
                    .invoke(resConfig, ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY));
            resConfigClass.getMethod("setTextColor", Integer.class)
                    .invoke(resConfig, ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
            resConfigClass.getMethod("setH2TextColor", Integer.class)
                    .invoke(resConfig, ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
            resConfigClass.getMethod("setHeaderColor", Integer.class)
                    .invoke(resConfig, getResources().getColor(ColorRes.readIdBackground));
            resConfigClass.getMethod("setBackgroundColor", Integer.class)
                    .invoke(resConfig, getResources().getColor(ColorRes.readIdBackground));
            resConfigClass.getMethod("setStatusBarColor", Integer.class)
                    .invoke(resConfig, getResources().getColor(ColorRes.readIdBackground));
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    public void startSession() {
        // A paused session goes on: the overlay shows, the pause and cancel flags clear so the
        // handler acts on answers again, the restart fragment appears, and the stored answer is
        // handled again with a forced fragment switch for cases 19 and 20.
        overlayController.updateVisibility(true);
        sessionPaused = false;
        stepCancelled = false;
        RestartFragment.show(this);
        fragmentSwitchPending = true;
        handleEndState(currentResponse);
    }

    public final boolean isStateChanged() {
        // previousState is written at the end of every handleNextState call, so within
        // handleEndState this tells whether the server named a different state than the one last
        // handled; with previousState null, any non-null next state counts as changed.
        return previousState != nextState;
    }

    public final void showDocumentPhase() {
        // Only a changed state shows the instruction screen, at step 10.
        if (isStateChanged()) {
            SessionState state = nextState;
            if (state == SessionState.SHOW_FRONT_OCR_INSTRUCTION) {
                selectedDocumentType = DocumentType.IDCARD;
            }
            showDocumentFragment(state, 10, selectedDocumentType);
        }
    }

    public final void showDocumentFragment(SessionState state, int step, DocumentType docType) {
        // Each call replaces the fragment and adds a back stack entry, and the close button stays
        // hidden while scanning.
        currentStep = step;
        setCloseButtonVisible(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ResourceIds.fragmentContainer,
                ScanInstructionFragment.newInstance(step, resultState, state, docType),
                ScanInstructionFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Launches the ReadID MRZ scanning activity via reflection.
     */
    public final void launchReadIdMrz() {
        // The flag is set before launching, so onStop, which runs when ReadID covers this
        // activity, skips the background timeout.
        readIdLaunched = true;
        try {
            Class<?> mrzConfigClass = Class.forName("com.readid.core.configuration.MRZConfiguration");
            Object mrzConfig = mrzConfigClass.getConstructor().newInstance();

            // Manual MRZ entry is turned off and the result mode is set to NONE; the NFC
            // configuration is passed as null.
            mrzConfigClass.getMethod("setManualInputEnabled", boolean.class)
                    .invoke(mrzConfig, false);

            Class<?> mrzResultModeClass = Class.forName("com.readid.core.configuration.MRZResultMode");
            Object noneMode = Enum.valueOf((Class) mrzResultModeClass, "NONE");
            mrzConfigClass.getMethod("setMRZResultMode", mrzResultModeClass)
                    .invoke(mrzConfig, noneMode);

            Class<?> configClass = Class.forName("com.readid.core.configuration.Configuration");
            // Uses nfcOauthToken, which handleEndState case 45 stores from the server's NFC start
            // answer.
            Object readIDConfig = buildReadIdConfiguration(SessionFrameHolder.getInstance().nfcOauthToken);

            configureReadIdColors();

            // No NFC configuration for the MRZ scan
            Class<?> nfcConfigClass = Class.forName("com.readid.core.configuration.NFCConfiguration");

            Class<?> readIDClass = Class.forName("com.readid.core.ReadID");
            Intent readIDIntent = (Intent) readIDClass.getMethod("createIntent",
                    Context.class, configClass, mrzConfigClass, nfcConfigClass)
                    .invoke(null, this, readIDConfig, mrzConfig, null);
            // Request code 100 routes the result to the MRZ branch of onActivityResult.
            startActivityForResult(readIDIntent, 100);
            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Launches the ReadID NFC reading activity via reflection.
     */
    public final void launchReadIdNfc() {
        readIdLaunched = true;
        try {
            // An access key from the MRZ scan wins; otherwise, with a document number from the
            // server, an ICAO key is built from document number, birthday, expiry date and type.
            // With neither, a null key is passed on.
            Object accessKey = SessionFrameHolder.getInstance().nfcAccessKey;
            if (accessKey == null && !TextUtils.isEmpty(SessionFrameHolder.getInstance().documentNumber)) {
                // Build ICAONFCAccessKey from the document data sent by the server
                Class<?> icaoKeyClass = Class.forName("com.readid.core.results.ICAONFCAccessKey");
                Class<?> docTypeClass = Class.forName("com.readid.core.configuration.DocumentType");
                Constructor<?> icaoKeyCtor = icaoKeyClass.getConstructor(
                        String.class, String.class, String.class, docTypeClass);

                Object docType = null;
                try {
                    // PASSPORT and DRIVERS_LICENSE map to the same names and any other value to
                    // ID_CARD; a null type makes the String switch throw, which this catch
                    // absorbs, leaving docType null.
                    switch (SessionFrameHolder.getInstance().nfcDocumentType) {
                        case "PASSPORT":
                            docType = Enum.valueOf((Class) docTypeClass, "PASSPORT");
                            break;
                        case "DRIVERS_LICENSE":
                            docType = Enum.valueOf((Class) docTypeClass, "DRIVERS_LICENSE");
                            break;
                        default:
                            docType = Enum.valueOf((Class) docTypeClass, "ID_CARD");
                            break;
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }

                accessKey = icaoKeyCtor.newInstance(
                        SessionFrameHolder.getInstance().documentNumber,
                        SessionFrameHolder.getInstance().birthday,
                        SessionFrameHolder.getInstance().expiryDate,
                        docType);
            }

            Class<?> nfcConfigClass = Class.forName("com.readid.core.configuration.NFCConfiguration");
            Object nfcConfig = nfcConfigClass.getConstructor().newInstance();
            // The verification and security result screens are off, and result mode NONE and
            // skip-button attempts of -1 are passed to ReadID as they are.
            nfcConfigClass.getMethod("setShowVerificationResultEnabled", boolean.class)
                    .invoke(nfcConfig, false);
            nfcConfigClass.getMethod("setShowSecurityResultEnabled", boolean.class)
                    .invoke(nfcConfig, false);
            nfcConfigClass.getMethod("setNFCAccessKey", Class.forName("com.readid.core.results.NFCAccessKey"))
                    .invoke(nfcConfig, accessKey);
            Class<?> nfcResultModeClass = Class.forName("com.readid.core.configuration.NFCResultMode");
            Object noneMode = Enum.valueOf((Class) nfcResultModeClass, "NONE");
            nfcConfigClass.getMethod("setNFCResultMode", nfcResultModeClass)
                    .invoke(nfcConfig, noneMode);
            nfcConfigClass.getMethod("setSkipButtonAttempts", int.class)
                    .invoke(nfcConfig, -1);

            Class<?> configClass = Class.forName("com.readid.core.configuration.Configuration");
            // This launch uses generatedOauthToken from handleEndState case 48 rather than
            // nfcOauthToken, and request code 101 routes the result to the NFC branch.
            Object readIDConfig = buildReadIdConfiguration(SessionFrameHolder.getInstance().generatedOauthToken);

            configureReadIdColors();

            // No MRZ configuration for the NFC reading
            Class<?> mrzConfigPlaceholder = Class.forName("com.readid.core.configuration.MRZConfiguration");
            Class<?> readIDClass = Class.forName("com.readid.core.ReadID");
            Intent readIDIntent = (Intent) readIDClass.getMethod("createIntent",
                    Context.class, configClass, mrzConfigPlaceholder, nfcConfigClass)
                    .invoke(null, this, readIDConfig, null, nfcConfig);
            startActivityForResult(readIDIntent, 101);
            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
        }
    }

    /**
     * Handles a click on a screen's continue button.
     */
    public void onContinueClicked(SessionState clickedState) {
        String msg = "continue button State=" + clickedState + " nextState=" + nextState;
        // Any continue click marks the JalvoLia flow as started, and handleNextState 28 reads this
        // flag.
        zoomFlowStarted = true;

        SessionState state = nextState;
        // In JalvoLia liveness, continue closes the fragment and re-handles the same state, which
        // now creates the FaceMapProcessor.
        if (state == SessionState.JALVOLIA_LIVENESS) {
            JalvoLiaFragment.close(this);
            handleNextState(nextState);
        } else if (state == SessionState.NFC_MRZ_SCANNING) {
            launchReadIdMrz();
        } else if (state == SessionState.NFC_DATA_VERIFICATION) {
            launchReadIdNfc();
        } else if (state == SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS) {
            // The signing consent screen is hidden, the Sending SMS loader is shown and logged,
            // and only then is the state sent.
            SigningConsentFragment.hide(this);
            stateViews.showStatus("idnow.platform.qes.contract.loader.SMS.title", "Sending SMS",
                    "idnow.platform.qes.contract.loader.SMS.message",
                    "Sending you an SMS with the signing code...");
            Analytics2.logMessage("Sending SMS loader shown");
            Analytics2.trackTimestamp("TS_Sending SMS loader");
            ServiceInput input = new ServiceInput<>(nextState, null);
            IDnowOrchestrator.getInstance().send(input);
        } else {
            // Any other state is sent unchanged, so the server can answer with its next state.
            ServiceInput input = new ServiceInput<>(state, null);
            IDnowOrchestrator.getInstance().send(input);
        }
    }

    /**
     * Shows a status fragment for the given state.
     */
    public final void showFragment(SessionState state, int actionType) {
        setCloseButtonVisible(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ResourceIds.fragmentContainer,
                StatusFragment.newInstance(actionType, state),
                StatusFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void sendConfirmation(boolean confirmed) {
        // The confirmation is sent for the current next state together with the user's yes or no.
        OcrConfirmInput event = new OcrConfirmInput(nextState, confirmed);
        IDnowOrchestrator.getInstance().send(event);
    }

    /**
     * Builds the ReadID configuration object via reflection.
     */
    public final Object buildReadIdConfiguration(String oauthToken) {
        // Base ReadID settings: the base URL from placeholderLabel, instructions always shown, the
        // given OAuth token and a background timeout of 1.
        try {
            Class<?> configClass = Class.forName("com.readid.core.configuration.Configuration");
            Object config = configClass.getConstructor().newInstance();
            configClass.getMethod("setBaseUrl", String.class).invoke(config, UiHelper.placeholderLabel);
            configClass.getMethod("setShowInstructionsEnabled", boolean.class).invoke(config, true);
            configClass.getMethod("setShowInstructionsAlwaysEnabled", boolean.class).invoke(config, true);
            configClass.getMethod("setOAuthToken", String.class).invoke(config, oauthToken);
            configClass.getMethod("setBackgroundTimeout", long.class).invoke(config, Long.valueOf(1L));

            // Forward ReadID events to the tracker
            Class<?> trackerClass = Class.forName("com.readid.core.events.ReadIDTracker");
            // A dynamic proxy implements ReadIDTracker: a trackEvent call with arguments forwards
            // the event's name to UiHelper.trackReadIdEvent, and every call returns null.
            Object tracker = Proxy.newProxyInstance(
                    trackerClass.getClassLoader(),
                    new Class[]{trackerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("trackEvent") && args.length > 0) {
                                try {
                                    String eventName = (String) Class.forName(
                                            "com.readid.core.events.ReadIDEvent")
                                            .getMethod("getName").invoke(args[0]);
                                    UiHelper.trackReadIdEvent(eventName);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ex.getMessage();
                                }
                            }
                            return null;
                        }
                    });

            configClass.getMethod("setReadIDTracker", trackerClass).invoke(config, tracker);
            return config;
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
            // On any reflection failure the caller gets null and passes it on to createIntent.
            return null;
        }
    }

    /**
     * The central state-machine dispatcher for the next state sent by the server.
     */
    public void handleNextState(final SessionState state) {
        String msg = "Handle Next State: " + state;

        // Cases are SessionState ordinals
        switch (state.ordinal()) {
            case 2:
            case 9: {
                // With OCR in the capture screen, the capture fragment at index 0 takes over and
                // nothing is sent here; otherwise a new state shows scan step 11 and the state is
                // sent. This test compares with previousState directly, not through
                // isStateChanged.
                if (UiSettings.getInstance().ocrInCaptureScreen) {
                    showQualityFragment(state, 0);
                    break;
                }
                if (state != previousState) {
                    showDocumentFragment(state, 11, selectedDocumentType);
                }
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 3:
            case 10: {
                // Sent without any screen change.
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 4: {
                setCaptureHintEnabled(false);
                // The options map goes into optionStore, and only the returned long key is put in
                // the bundle. The fragment is added over the current one rather than replacing it,
                // and is kept on the back stack.
                Map<String, DocumentOption> options = documentOptions;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                int containerId = ResourceIds.fragmentContainer;
                Fragment fragment = new DocumentOptionsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("document_option_data", DocumentOptionsFragment.optionStore.store(options));
                fragment.setArguments(bundle);
                ft.add(containerId, fragment, DocumentOptionsFragment.TAG);
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
            case 6:
            case 12: {
                // NextStateEvent carries both this state and the state whose result was last
                // handled.
                NextStateEvent input = new NextStateEvent(state, resultState);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 18:
                // Hides the close button and then sends the state, like cases 7 and 13.
                setCloseButtonVisible(false);
                // falls through
            case 7:
            case 13: {
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 8:
            case 14: {
                // A new state shows scan step 11 unless OCR runs in the capture screen; otherwise
                // only currentStep becomes 11, so that a failed OCR later resets the step views.
                // Either way the state is sent.
                if (isStateChanged() && !UiSettings.getInstance().ocrInCaptureScreen) {
                    showDocumentFragment(state, 11, selectedDocumentType);
                } else {
                    currentStep = 11;
                }
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 15:
                OcrResultFragment.showWithResults(this, ocrResults);
                break;
            case 17: {
                // With the selfie overlay on, a type 1 status fragment is shown and no delayed
                // event is posted.
                if (selfieOverlayEnabled) {
                    setCloseButtonVisible(false);
                    StatusFragment.show(this, 1, state);
                    break;
                }
                // For a changed state that does not follow FACE_COMPARISON, the first liveness
                // state adds the LivenessFragment; later ones reuse it, switching at once when the
                // state equals previousState and otherwise after livenessTransitionDelay (3000 ms
                // when unset).
                boolean changed = isStateChanged();
                int defaultDelay = 3000;
                if (changed && resultState != SessionState.FACE_COMPARISON) {
                    if (transitionInProgress.getAndSet(true)) {
                        ActivityViewHolder holder = progressOverlay;
                        SessionState prev = previousState;
                        LivenessFragment existing = LivenessFragment.findFragment(holder.activity);
                        if (existing != null) {
                            if (state == prev) {
                                existing.applyState(state, 0);
                            } else {
                                Integer delay = UiSettings.getInstance().livenessTransitionDelay;
                                existing.applyState(state, delay == null ? 3000 : delay.intValue());
                            }
                        }
                    } else {
                        LivenessFragment.showFragment(this, state);
                    }
                }
                // Whatever happened to the fragment, a DelayedStateEvent for this state is sent
                // after livenessDelay, or 3000 ms when unset, through a runnable on
                // fragmentContainer.
                RelativeLayout container = this.fragmentContainer;
                Runnable sendNext = new Runnable() {
                    @Override
                    public void run() {
                        DelayedStateEvent event = new DelayedStateEvent(state, false);
                        IDnowOrchestrator.getInstance().send(event);
                    }
                };
                Integer runnableDelay = UiSettings.getInstance().livenessDelay;
                container.postDelayed(sendNext, runnableDelay != null ? runnableDelay.intValue() : defaultDelay);
                break;
            }
            case 19:
            case 20:
                // Starts the 3-second result window that handleEndState cases 18, 19 and 20
                // measure against.
                this.stepTimeoutStart = System.currentTimeMillis();
                // A repeated state with no forced switch is sent again; a new or forced one shows
                // the type 4 status fragment, clears the force and sends nothing here.
                if (!isStateChanged() && !fragmentSwitchPending) {
                    ServiceInput input = new ServiceInput<>(state, null);
                    IDnowOrchestrator.getInstance().send(input);
                    break;
                }
                showFragment(state, 4);
                fragmentSwitchPending = false;
                break;
            case 21: {
                // Removing the liveness fragment clears transitionInProgress, so the next liveness
                // sequence in case 17 adds a fresh fragment.
                if (LivenessFragment.findFragment(this) != null) {
                    UiHelper.hideFragment(this, LivenessFragment.class);
                    transitionInProgress.set(false);
                }
                stateViews.showStatus("idnow.platform.sendingResults.header", "",
                        "idnow.platform.FinishIdent.sendingResult", "");
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 22:
            case 23: {
                // The shake threshold rises to 0.5 for the security check and falls back to 0.3
                // when its answer arrives. The state is sent before the screen changes, and a busy
                // capture keeps its current screen and torch.
                this.cameraController.shakeThreshold = 0.5;
                cancelStepTimer();
                securityFeatureEnabled = UiSettings.getInstance().idVerificationEnabled;
                securityCheckPending = true;
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                if (!this.busy) {
                    showDocumentFragment(state, 11, selectedDocumentType);
                    setTorchEnabled(!UiSettings.getInstance().torchDisabled);
                }
                break;
            }
            case 24: {
                // The camera stops and the time is recorded; case 25 uses it to keep the finishing
                // screen up for at least 3 s.
                setTorchEnabled(false);
                stopCamera();
                finishTimestamp = System.currentTimeMillis();
                if (TextUtils.isEmpty(SessionFrameHolder.getInstance().flowType)) {
                    stateViews.showStatus("idnow.platform.sendingResults.header", "",
                            "idnow.platform.FinishIdent.sendingResult", "");
                }
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 25:
                releaseResources();
                // With a non-empty flowType no FinishPresenter is created here, and the
                // orchestrator is not released in this branch: the submitted screen does that.
                if (TextUtils.isEmpty(SessionFrameHolder.getInstance().flowType)) {
                    FinishPresenter presenter = new FinishPresenter(new FinishView() {
                        @Override
                        public void close() {
                            finish();
                        }
                    });
                    // Example: case 25 arriving 1200 ms after finishTimestamp starts a FinishTimer
                    // of 1800 ms; at 3000 ms or later the presenter finishes at once, as it also
                    // does when case 24 never set finishTimestamp.
                    long startedAt = finishTimestamp;
                    IDnowOrchestrator.getInstance().release();
                    presenter.finishMode = UiSettings.getInstance().finishMode;
                    long elapsed = System.currentTimeMillis() - startedAt;
                    if (elapsed < 3000L) {
                        new FinishTimer(presenter, 3000L - elapsed, 1000L).start();
                    } else {
                        presenter.finish();
                    }
                } else {
                    // A signing flow ends on the submitted screen, whose button reports the result.
                    SigningSubmittedFragment.show(this);
                }
                Analytics2.logMessage("Ident finshed");
                break;
            case 26:
                // Processing stops and the camera closes; this state becomes resultState, and its
                // screen is shown on the UI thread through StateRunnable.
                orchestrator.stopProcessing();
                resultState = state;
                stopCamera();
                runOnUiThread(new StateRunnable(this, state));
                break;
            case 27:
                // The step views reset, facing "1" opens without recording, and the JalvoLia
                // fragment is opened only when not already present.
                stateViews.resetStep(this);
                openFrontCamera(false);
                if (JalvoLiaFragment.find(this) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_type", 0);
                    bundle.putSerializable("session_state", state);
                    UiHelper.openFragment(this, JalvoLiaFragment.class, bundle);
                }
                break;
            case 28: {
                String msg2 = "JALVOLIA_LIVENESS handleNextState, zoomFlowButtonStart=" + zoomFlowStarted;
                // A repeat of this state before any continue click only shows the JalvoLia
                // fragment. A changed state, or a repeat after continue, marks the zoom status as
                // good and creates a new FaceMapProcessor with this activity as its result
                // listener.
                if (!isStateChanged() && !zoomFlowStarted) {
                    showJalvoLiaFragment();
                    break;
                }
                Analytics2.logMessage("Video_selfie get ready screen shown");
                Analytics2.trackTimestamp("TS_Video_selfie");
                zoomStatusOk = true;
                zoomSessionHelper = new FaceMapProcessor(this);
                zoomSessionHelper.listener = this;
                break;
            }
            case 31:
            case 32:
                // Cases 31 and 32 show the document phase and then open facing "0", recording only
                // when OCR runs in the capture screen; case 33 opens the camera first and never
                // records.
                showDocumentPhase();
                if (UiSettings.getInstance().ocrInCaptureScreen) {
                    openBackCamera(true);
                    break;
                }
                openBackCamera(false);
                break;
            case 33:
                openBackCamera(false);
                showDocumentPhase();
                break;
            case 34:
                stateViews.resetStep(this);
                // The assignment inside the condition copies faceOverlayEnabled into
                // selfieOverlayEnabled on each pass. When it is on, the camera records and a type
                // 0 status fragment is shown; when off, execution falls into case 35.
                if (selfieOverlayEnabled = UiSettings.getInstance().faceOverlayEnabled) {
                    openFrontCamera(true);
                    setCloseButtonVisible(false);
                    StatusFragment.show(this, 0, state);
                    break;
                }
                // falls through
            case 35:
                // Only a changed state hides the card border and shows the type 0 status fragment;
                // a repeat just keeps the camera open.
                openFrontCamera(false);
                if (isStateChanged()) {
                    updateIdCardBorder(false);
                    statusScreenShown = true;
                    showFragment(state, 0);
                }
                break;
            case 38:
                stateViews.showStep(this);
                // The state is sent one second after the step views show, through a runnable on
                // bottomLayout.
                bottomLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceInput input = new ServiceInput<>(state, null);
                        IDnowOrchestrator.getInstance().send(input);
                    }
                }, 1000L);
                break;
            case 39:
                // Facing "0" opens with recording, and a changed state shows the capture fragment
                // at index 2.
                openBackCamera(true);
                if (isStateChanged()) {
                    showQualityFragment(state, 2);
                }
                break;
            case 41:
                setCloseButtonVisible(false);
                if (isStateChanged()) {
                    UserInputFragment.showWithDefaults(this);
                }
                break;
            case 42: {
                stateViews.hideLoading();
                // forced and locked stay set on the controller until handleEndState case 42 clears
                // them.
                showQualityFragment(state, 0);
                CaptureController ctrl = this.cameraController;
                ctrl.forced = true;
                ctrl.locked = true;
                break;
            }
            case 43:
                // The preview's answer goes out in this state.
                documentImage = state;
                if (isStateChanged()) {
                    showQualityFragment(state, 1);
                }
                break;
            case 44: {
                // A visible capture fragment switches to its success look: confirmation border
                // colour, checkmark animation, Submitted text and disabled buttons. The state is
                // sent 3 s later whether or not the fragment was visible.
                DocumentCaptureFragment frag = DocumentCaptureFragment.findFragment(overlayController.activity);
                if (frag != null && frag.isVisible()) {
                    frag.cardBorder.setColor(ThemeColors.getColor(ThemeColors.ThemeColor.CONFIRMATION));
                    frag.tickAnimation.setVisibility(View.VISIBLE);
                    UiHelper.loadAnimation(frag.tickAnimation, "animation_checkmark.json", RawRes.checkmarkAnimation);
                    frag.instructionText.setText(LocalizedStrings.getOrDefault(
                            "idnow.platform.documentcapture.v2.success.message", "Submitted"));
                    frag.setLoadingVisible(false);
                    frag.captureButton.setEnabled(false);
                    frag.closeButtonLayout.setEnabled(false);
                }
                this.fragmentContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ServiceInput input = new ServiceInput<>(state, null);
                        IDnowOrchestrator.getInstance().send(input);
                    }
                }, 3000L);
                break;
            }
            case 45:
            case 47:
            case 48: {
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 46:
                // Both NFC states go through showNfcRetry, which either launches the NFC reading
                // or shows the landing screen.
                showNfcRetry();
                break;
            case 49:
                showNfcRetry();
                break;
            case 51:
                MobileNumberFragment.show(this);
                break;
            case 52: {
                // The mobile number screen closes and the signing data loader shows while the
                // state is sent.
                MobileNumberFragment.hide(this);
                stateViews.showStatus("idnow.platform.qes.contract.loader.data.title", "Loading signing data",
                        "idnow.platform.qes.contract.loader.data.message",
                        "Please wait while we fetch the signing data. This might take a few seconds.");
                Analytics2.logMessage("Signing data loader shown");
                Analytics2.trackTimestamp("TS_Signing data loader");
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 53:
                SigningConsentFragment.show(this);
                break;
            case 54:
                SigningResultFragment.show(this);
                break;
            case 55: {
                // The intro screen opens and the state is sent at the same time.
                BankTransferIntroFragment.show(this);
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            case 56:
                BankTransferLandingFragment.replaceScreenWithoutArgs(this);
                break;
            case 57: {
                ServiceInput input = new ServiceInput<>(state, null);
                IDnowOrchestrator.getInstance().send(input);
                break;
            }
            default:
                break;
        }

        // Recorded after every case, including those that break early, so the next isStateChanged
        // compares against this state.
        previousState = state;
    }

    public final void updateIdCardBorder(final boolean visible) {
        // Runs on the UI thread, so callers on any thread can use it. The border shows only when
        // asked and the tracker exists and is tracking; that clears the capture hint and, when not
        // busy, hides the scan fragment's own border. Otherwise the activity's border hides and
        // the scan fragment's border shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible
                        && IDnowOrchestrator.getInstance().tracker != null
                        && IDnowOrchestrator.getInstance().tracker.isTracking()) {
                    if (IDnowActivity.this.captureHintEnabled) {
                        IDnowActivity.storeCaptureHintEnabled(IDnowActivity.this, false);
                    }
                    idCardBorder.setVisibility(View.VISIBLE);
                    if (!busy) {
                        ScanInstructionFragment frag = ScanInstructionFragment.find(overlayController.activity);
                        if (frag != null && frag.isVisible()) {
                            frag.setCardBorderVisible(false);
                        }
                    }
                } else {
                    idCardBorder.setVisibility(View.GONE);
                    ScanInstructionFragment frag = ScanInstructionFragment.find(overlayController.activity);
                    if (frag != null && frag.isVisible()) {
                        frag.setCardBorderVisible(true);
                    }
                }
            }
        });
    }

    public void restartCapture() {
        // The controller takes the current next state. On old Android versions the frame store's
        // latest image and plane are handed over; otherwise facing "0" pauses the capture and any
        // other facing resumes it. Without an open capture, only the state is set.
        CaptureController cap = cameraController;
        cap.sessionState = nextState;
        if (cap.capture != null) {
            if (IDnowCommonUtils.isOldAndroid()) {
                cap.storeFrames(
                        IDnowOrchestrator.getInstance().frameStore.getImage(false),
                        IDnowOrchestrator.getInstance().frameStore.getPlane(false));
            } else if ("0".equals(cap.state.cameraFacing)) {
                cap.capture.pause();
            } else {
                cap.capture.resume();
            }
        }
    }

    @Override
    public void onSessionResult(ZoomSessionResult result) {
        // A non-null JalvoLia result stores its base64 face map and compressed audit trail in the
        // holder; the next state is sent even for a null result.
        if (result != null) {
            SessionFrameHolder.getInstance().faceMap = result.getFaceMetrics().getFaceMapBase64();
            SessionFrameHolder.getInstance().auditTrail = result.getFaceMetrics().getAuditTrailCompressedBase64();
        }
        ServiceInput input = new ServiceInput<>(nextState, null);
        IDnowOrchestrator.getInstance().send(input);
    }

    /**
     * Handles the server's result for the state that just ended.
     */
    public final void handleEndState(ServiceResponse serviceResponse) {
        // An answer whose next state is NONE is ignored entirely. Otherwise the switch runs on
        // resultState, the state that just ended, and most cases end by calling handleNextState
        // with the new nextState.
        if (serviceResponse.response.getNextState() != SessionState.NONE) {
            String msg = "Handle End State: " + resultState;
            int ordinal = resultState.ordinal();
            boolean isRight = false;
            // Cases are SessionState ordinals
            switch (ordinal) {
                case 1:
                    // The loading view hides before the next state is handled.
                    stateViews.hideLoading();
                    handleNextState(nextState);
                    break;
                case 2:
                case 4:
                case 7:
                case 9:
                case 10:
                case 13:
                case 31:
                case 32:
                    handleNextState(nextState);
                    break;
                case 3:
                    // The classification's document options are kept for the options screen of
                    // handleNextState case 4.
                    documentOptions = ((ClassificationResponse.Data) ((ClassificationResponse) serviceResponse.response)
                            .getData()).getDocumentOptions();
                    handleNextState(nextState);
                    break;
                case 6:
                case 12:
                    // busy is cleared before moving on.
                    resetStepState();
                    handleNextState(nextState);
                    break;
                case 8:
                case 14:
                    setTorchEnabled(false);
                    // Only a changed state reads the OCR data. Success hides the border, clears
                    // frames and either shows scan step 12 in capture-screen mode or shows the
                    // confirmation overlay at step 12, without advancing. A failure resets the
                    // step views at step 11, hides the border, clears frames and advances. An
                    // unchanged state advances without storing results.
                    if (isStateChanged()) {
                        ocrResults = ((OcrResponse.Data) ((OcrResponse) serviceResponse.response).getData())
                                .getOcrResults();
                        UiSettings.getInstance().documentNumber =
                                ((OcrResponse) serviceResponse.response).getData().getDocumentNumber();
                        if (((OcrResponse) serviceResponse.response).getData().isOcrSuccess()) {
                            idCardBorder.setVisibility(View.GONE);
                            orchestrator.resetFrames();
                            if (UiSettings.getInstance().ocrInCaptureScreen) {
                                showDocumentFragment(nextState, 12, selectedDocumentType);
                                break;
                            }
                            overlayController.showConfirmation(nextState);
                            currentStep = 12;
                            break;
                        }
                        if (currentStep == 11) {
                            stateViews.resetStep(this);
                        }
                        updateIdCardBorder(false);
                        orchestrator.resetFrames();
                        handleNextState(nextState);
                        break;
                    }
                    handleNextState(nextState);
                    break;
                case 15:
                    setCaptureHintEnabled(false);
                    OcrResultFragment.hide(this);
                    handleNextState(nextState);
                    break;
                case 17:
                case 34:
                case 35:
                case 39:
                    handleNextState(nextState);
                    break;
                case 18:
                    // A positive comparison for a changed state waits out the 3-second window that
                    // handleNextState cases 19 and 20 started: begun 1200 ms ago, RetryRunnable
                    // shows the result after 1800 ms; past 3000 ms it shows at once. A negative
                    // result or unchanged state advances directly.
                    if (((FaceComparisonResponse) serviceResponse.response).getData().getResult()
                            && isStateChanged()) {
                        long elapsed = System.currentTimeMillis() - this.stepTimeoutStart;
                        if (elapsed <= 3000L) {
                            fragmentContainer.postDelayed(new RetryRunnable(this), 3000L - elapsed);
                            break;
                        }
                        progressOverlay.showResult(nextState,
                                LocalizedStrings.get("idnow.platform.facecomparison.v2.finished"), true,
                                selfieOverlayEnabled);
                        break;
                    }
                    handleNextState(nextState);
                    break;
                case 19:
                case 20: {
                    // Look-left and look-right answers carry a result, and the right one sets
                    // isRight; any other answer type just advances. A success waits out the same
                    // 3-second window and then shows the finished message when the next state is
                    // FACE_LIVENESS, otherwise the picture-taken message; a failure advances.
                    WebSocketResponse wr = serviceResponse.response;
                    boolean success;
                    if (wr instanceof LookLeftFaceImageVerificationResponse) {
                        success = ((LookLeftFaceImageVerificationResponse) wr).getData().getResult();
                    } else {
                        if (!(wr instanceof LookRightFaceImageVerificationResponse)) {
                            handleNextState(nextState);
                            break;
                        }
                        success = ((LookRightFaceImageVerificationResponse) wr).getData().getResult();
                        isRight = true;
                    }
                    if (success) {
                        String displayMsg = LocalizedStrings.get(nextState == SessionState.FACE_LIVENESS
                                ? "idnow.platform.liveness.v2.finished"
                                : "idnow.platform.liveness.v2.picture.taken");
                        long elapsed = System.currentTimeMillis() - this.stepTimeoutStart;
                        if (elapsed <= 3000L) {
                            fragmentContainer.postDelayed(new LivenessDelayRunnable(this, displayMsg, isRight),
                                    3000L - elapsed);
                            break;
                        }
                        progressOverlay.showResult(nextState, displayMsg, isRight, true);
                        break;
                    }
                    handleNextState(nextState);
                    break;
                }
                case 21:
                    // The loading view shows unless the next state is PROCESSING_DATA.
                    if (nextState != SessionState.PROCESSING_DATA) {
                        stateViews.showLoading();
                    }
                    handleNextState(nextState);
                    break;
                case 22:
                case 23: {
                    // busy is saved and cleared first, which also lets finishCaptureStep run in
                    // the last branch. Changed and passed after a busy capture resets and
                    // advances; changed and passed otherwise shows the confirmation; changed and
                    // failed after a busy capture resets and advances; changed and failed
                    // otherwise finishes the capture, restarts tracking and runs
                    // RunnableSecurityCheck after 5 s; unchanged advances.
                    cancelStepTimer();
                    this.cameraController.shakeThreshold = 0.3;
                    boolean wasBusy = busy;
                    busy = false;
                    setTorchEnabled(false);
                    securityCheckPending = false;
                    boolean secPassed =
                            ((SecurityFeatureResponse) serviceResponse.response).getData().getSecurity();
                    if (isStateChanged()) {
                        if (secPassed) {
                            if (wasBusy) {
                                updateIdCardBorder(false);
                                resetStepState();
                                orchestrator.resetFrames();
                                handleNextState(nextState);
                            } else {
                                idCardBorder.setVisibility(View.GONE);
                                orchestrator.resetFrames();
                                overlayController.showConfirmation(nextState);
                            }
                        } else if (wasBusy) {
                            updateIdCardBorder(false);
                            resetStepState();
                            orchestrator.resetFrames();
                            handleNextState(nextState);
                        } else {
                            updateIdCardBorder(false);
                            finishCaptureStep();
                            orchestrator.restartTracking();
                            orchestrator.resetFrames();
                            fragmentContainer.postDelayed(new RunnableSecurityCheck(this), 5000L);
                        }
                    } else {
                        handleNextState(nextState);
                    }
                    setCaptureHintEnabled(false);
                    break;
                }
                case 24:
                    // The loading view shows unless the next state is FINISHED.
                    if (nextState != SessionState.FINISHED) {
                        stateViews.showLoading();
                    }
                    handleNextState(nextState);
                    break;
                case 27:
                    // Reset so that the next JalvoLia liveness state shows its fragment before
                    // starting a session.
                    zoomFlowStarted = false;
                    if (isStateChanged()) {
                        JalvoLiaFragment.close(this);
                    }
                    handleNextState(nextState);
                    break;
                case 28: {
                    // A passed check either finalizes the zoom session helper or, when
                    // zoomStatusOk is false, moves straight on. zoomStatusOk is false only after a
                    // JalvoLia activity result that was not a completed session.
                    if (((JalvoLiaLivenessResponse) serviceResponse.response).getData().getResult()) {
                        String msg2 = "JALVOLIA_LIVENESS handleEndCurrentState response true, zoomStatusOk="
                                + zoomStatusOk;
                        JalvoLiaFragment.close(this);
                        if (zoomStatusOk) {
                            zoomSessionHelper.finalize();
                            break;
                        }
                        handleNextState(nextState);
                        break;
                    }
                    // A failed check asks the JalvoLia result callback to retry and resets
                    // zoomStatusOk. It does not advance the state. The callback may be null, in
                    // which case nothing happens.
                    Analytics2.logMessage("Video_selfie try again screen shown");
                    zoomStatusOk = true;
                    ZoomFaceMapResultCallback resultCallback = zoomSessionHelper.resultCallback;
                    if (resultCallback != null) {
                        resultCallback.retry();
                    }
                    break;
                }
                case 33:
                    // The server's timeout in seconds is stored in the holder for the security
                    // feature step.
                    SessionFrameHolder.getInstance().securityFeatureTimeout =
                            ((SecurityFeatureShowFrontInstructionResponse) serviceResponse.response).getData()
                                    .getTimeoutSeconds();
                    handleNextState(nextState);
                    break;
                case 38: {
                    // The component's document type and user input fields are stored for the
                    // capture and input screens before advancing.
                    stateViews.hideLoading();
                    StartDocumentComponentResponse startResp =
                            (StartDocumentComponentResponse) serviceResponse.response;
                    documentType = startResp.getData().getDocumentType();
                    startResp.getData().getWidthRatio();
                    startResp.getData().getHeightRatio();
                    sessionData.userInputFields =
                            ((StartDocumentComponentResponse.Data) startResp.getData()).getUserInputFields();
                    handleNextState(nextState);
                    break;
                }
                case 41:
                    // The input fields are dropped once the input step has ended.
                    sessionData.userInputFields = null;
                    UserInputFragment.hide(this);
                    setCloseButtonVisible(false);
                    handleNextState(nextState);
                    break;
                case 42: {
                    setTorchEnabled(false);
                    // The capture id is stored and the controller unlocked before advancing; the
                    // loading view hides after the next state has been handled.
                    SessionFrameHolder.getInstance().imageCaptureId =
                            ((AddDocumentImageCaptureResponse) serviceResponse.response).getId();
                    CaptureController ctrl = this.cameraController;
                    ctrl.forced = false;
                    ctrl.locked = false;
                    handleNextState(nextState);
                    stateViews.hideLoading();
                    break;
                }
                case 43:
                    handleNextState(nextState);
                    break;
                case 44:
                    DocumentCaptureFragment.hide(this);
                    handleNextState(nextState);
                    break;
                case 45: {
                    // The server's document data and OAuth token are stored: launchReadIdNfc
                    // builds its access key from document number, birthday, expiry date and type,
                    // and launchReadIdMrz uses nfcOauthToken.
                    StartNfcComponentResponse nfcResp = (StartNfcComponentResponse) serviceResponse.response;
                    SessionFrameHolder.getInstance().nfcDocumentType = nfcResp.getData().getDocumentType();
                    SessionFrameHolder.getInstance().documentNumber = nfcResp.getData().getDocumentNumber();
                    SessionFrameHolder.getInstance().expiryDate = nfcResp.getData().getExpiryDate();
                    SessionFrameHolder.getInstance().documentCode = nfcResp.getData().getDocumentCode();
                    SessionFrameHolder.getInstance().issuingCountry = nfcResp.getData().getIssuingCountry();
                    SessionFrameHolder.getInstance().birthday = nfcResp.getData().getBirthday();
                    SessionFrameHolder.getInstance().nfcOauthToken = nfcResp.getData().getOauthToken();
                    handleNextState(nextState);
                    break;
                }
                case 46:
                    if (NfcLandingFragment.find(this) != null) {
                        UiHelper.hideFragment(this, NfcLandingFragment.class);
                    }
                    handleNextState(nextState);
                    break;
                case 47:
                    handleNextState(nextState);
                    break;
                case 48:
                    // The generated token is the one launchReadIdNfc passes to ReadID.
                    SessionFrameHolder.getInstance().generatedOauthToken =
                            ((GenerateOauthTokenResponse) serviceResponse.response).getData().getToken();
                    handleNextState(nextState);
                    break;
                case 49:
                    if (NfcLandingFragment.find(this) != null) {
                        UiHelper.hideFragment(this, NfcLandingFragment.class);
                    }
                    handleNextState(nextState);
                    break;
                case 51:
                    // An invalid number shows an error and stays in this state; only a valid one
                    // advances.
                    if (((EsigningInputMobileNumberResponse) serviceResponse.response).getData().isValidNumber()) {
                        handleNextState(nextState);
                        break;
                    }
                    showError(LocalizedStrings.getOrDefault(
                            "idnow.platform.qes.contract.confirmNumber.alert.invalidPhoneNumber.message",
                            "Phone number not valid!"));
                    break;
                case 52: {
                    // This case never calls handleNextState. The counter is reset, and with fewer
                    // than two approval phrases nothing more is done.
                    savedPdfCount = 0;
                    EsigningGetApprovalPhrasesResponse approvalResp =
                            (EsigningGetApprovalPhrasesResponse) serviceResponse.response;
                    if (approvalResp.getData() != null) {
                        List<EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase> approvalPhrases =
                                ((EsigningGetApprovalPhrasesResponse.Data) approvalResp.getData()).getApprovalPhrases();
                        List<EsigningGetApprovalPhrasesResponse.Data.Document> documents =
                                ((EsigningGetApprovalPhrasesResponse.Data) approvalResp.getData()).getDocuments();
                        SigningDocumentCallback cb = new SigningDocumentCallback(this);
                        if (approvalPhrases.size() < 2) {
                            break;
                        }
                        // The $(gtu) and $(privacy) placeholders in the first phrase are replaced
                        // by the HTML that linkHtml builds from each link's text and URL, and both
                        // URLs are stored; the contract PDF is then saved with that text.
                        String gtuPrefix = approvalPhrases.get(0).getTranslatedText();
                        Map<String, EsigningGetApprovalPhrasesResponse.Data.ApprovalLink> links =
                                approvalPhrases.get(0).getLinks();
                        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink gtuLink = links.get("gtu");
                        String updatedPrefix = gtuPrefix.replace("$(gtu)",
                                IDnowCommonUtils.linkHtml(gtuLink.getTranslatedText(), gtuLink.getLink()));
                        SessionFrameHolder.getInstance().gtuLink = gtuLink.getLink();
                        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink privacyLink = links.get("privacy");
                        String updatedPrefix2 = updatedPrefix.replace("$(privacy)",
                                IDnowCommonUtils.linkHtml(privacyLink.getTranslatedText(), privacyLink.getLink()));
                        SessionFrameHolder.getInstance().privacyLink = privacyLink.getLink();
                        EsigningGetApprovalPhrasesResponse.Data.ApprovalLink contractLink =
                                links.get("signatureContract");
                        new IDnowCommonUtils.PdfSaveTask(contractLink.getBinaryBase64Content(),
                                "qes_contract.pdf", updatedPrefix2,
                                contractLink.getTranslatedText(), cb).execute(new String[0]);
                        // In the QES_ONLY flow the second phrase's myData document is saved as its
                        // own PDF when present; in other flows only the second phrase's text is
                        // stored.
                        if (SessionFrameHolder.getInstance().flowType.equals("QES_ONLY")) {
                            EsigningGetApprovalPhrasesResponse.Data.ApprovalPhrase secondPhrase = approvalPhrases.get(1);
                            String secondText = secondPhrase.getTranslatedText();
                            EsigningGetApprovalPhrasesResponse.Data.ApprovalLink myDataLink =
                                    secondPhrase.getLinks().get("myData");
                            if (myDataLink != null) {
                                new IDnowCommonUtils.PdfSaveTask(myDataLink.getBinaryBase64Content(),
                                        "qes_my_data_doc.pdf", secondText,
                                        myDataLink.getTranslatedText(), cb).execute(new String[0]);
                            }
                        } else {
                            SessionFrameHolder.getInstance().myDataText = approvalPhrases.get(1).getTranslatedText();
                        }
                        // The first signing document, if there is one, is saved as
                        // qes_sign_doc.pdf with empty texts.
                        if (!UiHelper.isEmptyCollection(documents)) {
                            String base64Content = documents.get(0).getBinaryBase64Content();
                            try {
                                new IDnowCommonUtils.PdfSaveTask(base64Content, "qes_sign_doc.pdf", "", "", cb)
                                        .execute(new String[0]);
                            } catch (Exception ex) {
                                String err = "can not save PDF: " + ex.getMessage();
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case 53:
                    stateViews.showLoading();
                    Analytics2.trackStep("TS_Sending SMS loader");
                    handleNextState(nextState);
                    break;
                case 54:
                    SigningResultFragment.hide(this);
                    handleNextState(nextState);
                    break;
                case 55:
                    UiHelper.hideFragment(this, BankTransferIntroFragment.class);
                    handleNextState(nextState);
                    break;
                case 56: {
                    // A start answer with data opens the bank transfer web view at the server's
                    // URL and does not advance.
                    BankTransferStartResponse btResp = (BankTransferStartResponse) serviceResponse.response;
                    if (btResp.getData() != null) {
                        BankTransferFragment.openWithUrl(this, btResp.getData().getWebViewUrl());
                    }
                    break;
                }
                case 57:
                    // The web view closes; the result landing replaces the screen only when
                    // showBankTransferResult is set, and then the flow advances.
                    BankTransferFragment.close(this);
                    if (SessionFrameHolder.getInstance().showBankTransferResult) {
                        BankTransferLandingFragment.replaceScreen(this);
                    }
                    handleNextState(nextState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives the user input screen the state its values are sent for, and the activity that shows
     * a field's options.
     */
    public static class UserInputCallback implements UserInputFragment.UserInputListener {

        /**
         * Held so that getNextState reads the activity's next state at call time.
         */
        public final IDnowActivity activity;

        public UserInputCallback(IDnowActivity activity) {
            this.activity = activity;
        }

        @Override
        public SessionState getNextState() {
            return activity.nextState;
        }
    }

    /**
     * The ident screen as the feedback messages' presenter shows them.
     */
    public static class ActivityMessageView implements FeedbackView {

        public final IDnowActivity activity;

        public ActivityMessageView(IDnowActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The ident screen as the exit presenter closes or restarts it.
     */
    public static class ActivityExitView implements ExitView {

        public final IDnowActivity activity;

        public ActivityExitView(IDnowActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The pause of a face feedback: past the background timeout (30 s when unset) the session has
     * expired and has to start again.
     */
    public static class SessionTimeout {

        /**
         * Held so that handleExpiry can cancel the ident or show the timeout screen.
         */
        public final IDnowActivity activity;
        public long pausedAt;
        public long resumedAt;

        public SessionTimeout(IDnowActivity activity) {
            this.activity = activity;
        }

        public boolean hasExpired() {
            // Expiry needs a recorded pause (pausedAt > 0) and a gap of at least the timeout:
            // pausedAt 10000 and resumedAt 45000 with no setting give 35000 ≥ 30000, so true; with
            // pausedAt 0 it is false.
            Integer timeout = UiSettings.getInstance().backgroundTimeout;
            return pausedAt > 0 && resumedAt - pausedAt >= (timeout == null ? 30000 : timeout.intValue());
        }

        /**
         * With cancel the ident ends at once; otherwise the session timeout screen offers to end it.
         */
        public void handleExpiry(boolean cancel) {
            // Clearing pausedAt first keeps hasExpired false until a new pause is recorded.
            pausedAt = 0;
            if (cancel) {
                activity.cancelIdent();
            } else {
                showResultsScreen(activity);
            }
        }
    }

    /**
     * Starts the identification again in the same screen, as the exit presenter asks.
     */
    public static class IdentPresenter {

        public final IDnowActivity activity;

        public IdentPresenter(IDnowActivity activity) {
            this.activity = activity;
        }

        /**
         * Ends the running session (steps, connection, tracker) and forgets its states.
         */
        public void reset() {
            // The orchestrator is released and the state fields cleared, so the first
            // handleNextState after a restart sees a changed state and answers are no longer held
            // back by stepCancelled.
            IDnowOrchestrator.getInstance().release();
            activity.previousState = null;
            activity.resultState = null;
            activity.nextState = null;
            activity.currentResponse = null;
            activity.stepCancelled = false;
        }

        public void start() {
            // Reuses startIdentFlow, which reconnects the shared client and starts new frame store
            // and service controller threads.
            activity.startIdentFlow();
        }
    }

    /**
     * Shows the face comparison's result once the step has been up for 3 s.
     */
    public static class RetryRunnable implements Runnable {

        public final IDnowActivity activity;

        public RetryRunnable(IDnowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // nextState is read when this runs, not when it was posted, so a state change during
            // the wait shows the result for the newer state.
            activity.progressOverlay.showResult(activity.nextState,
                    LocalizedStrings.get("idnow.platform.facecomparison.v2.finished"), true,
                    activity.selfieOverlayEnabled);
        }
    }

    /**
     * Shows a look-left or look-right result once the step has been up for 3 s.
     */
    public static class LivenessDelayRunnable implements Runnable {

        public final IDnowActivity activity;
        public final String message;
        public final boolean right;

        public LivenessDelayRunnable(IDnowActivity activity, String message, boolean right) {
            this.activity = activity;
            this.message = message;
            this.right = right;
        }

        @Override
        public void run() {
            // The message and side are fixed when posted, while nextState is read when this runs.
            activity.progressOverlay.showResult(activity.nextState, message, right, true);
        }
    }

    /**
     * Waits for the server's answer to the abort request; when none has come, the ident is
     * cancelled here as it is without a socket.
     */
    public static class AbortTimer extends CountDownTimer {

        public final IDnowActivity activity;

        public AbortTimer(IDnowActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Same ending as abortSession without a socket: the orchestrator is reset, then the
            // ident is cancelled with a CANCELLED result.
            IDnowOrchestrator.getInstance().reset();
            activity.cancelIdent();
        }
    }

    /**
     * Tells the screen's network handler when the connection goes and comes back.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {

        public final IDnowActivity activity;

        public ConnectivityReceiver(IDnowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a network handler broadcasts are dropped; otherwise the current connectivity
            // decides between restored and lost.
            ConnectionListener handler = activity.networkHandler;
            if (handler == null) {
                return;
            }
            if (IDnowCommonUtils.isNetworkConnected(context)) {
                handler.onConnectionRestored();
            } else {
                handler.onConnectionLost();
            }
        }
    }

    /**
     * Shows the screen of a state that the session reached on its own (the aborted session).
     */
    public static class StateRunnable implements Runnable {

        public final IDnowActivity activity;
        public final SessionState state;

        public StateRunnable(IDnowActivity activity, SessionState state) {
            this.activity = activity;
            this.state = state;
        }

        @Override
        public void run() {
            // Posted by handleNextState case 26 through runOnUiThread, so the state info screen is
            // shown on the main thread.
            showSessionScreen(activity, state);
        }
    }

    /**
     * Shows the card border while the tracker finds the document in the frames.
     */
    public static class TrackingListener implements ProcessingListener {

        public final IDnowActivity activity;

        public TrackingListener(IDnowActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTrackingResult(long timestamp, IDnowTrackingResult result) {
            // A null or unsuccessful result hides the card border; a successful one asks for it,
            // which updateIdCardBorder still refuses while the tracker is not tracking.
            activity.updateIdCardBorder(result != null && result.successful());
        }
    }
}
