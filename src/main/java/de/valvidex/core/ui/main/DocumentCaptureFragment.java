/*
 * Runs one document-capture screen in one of three modes, chosen by the fragment_type argument: 0
 * is live capture with a capture button, 1 previews the taken image for approval or retake, and 2
 * shows instructions for an additional document. newInstance packs the arguments, and
 * onActivityCreated reads them back after onCreateView has bound the views, so the overlay setup
 * and the mode switch can touch those views. onClick routes capture, continue and retake taps to
 * the hosting activity or, through sendCaptureRequest, to the orchestrator, showing the loading
 * layer first. The fragment also installs a connection listener on the activity that disables the
 * controls when the connection drops and re-enables them later.
 */
package de.valvidex.core.ui.main;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.DocumentPreviewInput;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowLottieImageButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.ImageConverter;
import de.valvidex.core.util.ImageLoadTask;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

public class DocumentCaptureFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Takes this screen off the activity.
     */
    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, DocumentCaptureFragment.class);
    }

    /**
     * Equals the simple class name, which is also the tag findFragment looks up.
     */
    public static final String TAG = DocumentCaptureFragment.class.getSimpleName();

    /**
     * Stores the four values under the same keys that onActivityCreated reads back; the enums go
     * in as Serializable values in the fragment arguments.
     */
    public static DocumentCaptureFragment newInstance(int fragmentType, SessionState state, String documentType, DocumentType documentSubType) {
        Bundle args = new Bundle();
        args.putString("document_type", documentType);
        args.putInt("fragment_type", fragmentType);
        args.putSerializable("session_state", state);
        args.putSerializable("id_document_type", documentSubType);
        DocumentCaptureFragment fragment = new DocumentCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ConstraintLayout rootLayout;

    public TextView instructionText;

    public TextView hintText;

    public TextView titleText;

    public IDnowPrimaryButton primaryButton;

    public ConstraintLayout loadingLayout;

    public LottieAnimationView loadingAnimation;

    public IDnowLottieImageButton captureButton;

    public LinearLayout closeButtonLayout;

    public LottieAnimationView documentAnimation;

    public LottieAnimationView tickAnimation;

    public ImageView previewImage;

    public TextView retakeText;

    public LottieAnimationView retakeAnimation;

    public IDnowLNIDcardOverlay cardOverlay;

    public IDnowIDCardBorder cardBorder;

    /**
     * Screen rectangle of the overlay's card cut-out, refreshed by updateCardBorder and again in
     * mode 2; null when no overlay is bound.
     */
    public RectF cardRect;

    /**
     * Screen mode from the arguments: 0 live capture, 1 preview, 2 additional-document
     * instruction; any other value only gets the overlay, network handler and trace setup.
     */
    public int fragmentType;

    /**
     * Document kind string, compared case-insensitively with driversLicense and bankDocument; it
     * selects overlay proportions, hint and instruction keys, and the animation in mode 2.
     */
    public String documentType;

    public SessionState sessionState;

    public ConstraintLayout contentLayout;

    public DocumentType idDocumentType;

    /**
     * Click listener
     */
    @Override
    public void onClick(View view) {

        // The host is cast without a check, so a click assumes the activity is an IDnowActivity.
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (view.getId() == R.id.primaryButton) {

            // In instruction mode, continue opens a capture screen without arguments and starts
            // capture for the same state; in the other modes it submits the current capture with
            // the preview flag set.
            if (fragmentType == 2) {
                // Additional Document instruction
                Analytics2.logEvent("Additional_Document_Instruction_Continue button");
                UiHelper.openFragment(activity, DocumentCaptureFragment.class, null);
                activity.startCapture(sessionState);
            }
            else {
                // Document capture
                Analytics2.logEvent(Analytics2.continueClickEvent(sessionState));
                // For non-segmentation states, true is passed into DocumentPreviewInput; the
                // segmentation states ignore the flag.
                sendCaptureRequest(true);
            }
        } else if (view.getId() == R.id.captureButton) {
            // Capture button
            Analytics2.logEvent(Analytics2.captureClickEvent(sessionState));
            // Loading is shown and the button disabled before the capture so that further taps
            // cannot start a second capture while one is running.
            setLoadingVisible(true);
            captureButton.disableButton();
            activity.restartCapture();
        } else if (view.getId() == R.id.retakeButtonLayout) {
            // Retake button
            Analytics2.logEvent(Analytics2.retakeClickEvent(sessionState));
            // In the segmentation states, retake re-shows this fragment in live mode (type 0) with
            // an empty document type, keeping the state and sub type, instead of sending a
            // request.
            if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                BaseActivity a = (BaseActivity) getActivity();
                Bundle args = new Bundle();
                args.putString("document_type", "");
                args.putInt("fragment_type", 0);
                args.putSerializable("session_state", sessionState);
                args.putSerializable("id_document_type", idDocumentType);
                UiHelper.showFragment(a, R.id.fragmentContainer, DocumentCaptureFragment.class, args, true, 0, 0);
            }
            else {
                // Other states send the held image again with showPreview false.
                sendCaptureRequest(false);
            }

        } else if (view.getId() == R.id.closeButton) {
            // Cancel/esc button

            AbortDialogFragment.show(activity);
            Analytics2.logEvent(Analytics2.closeClickEvent(sessionState));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must not be null here; every value is read before any view work because the
        // overlay and mode setup below depend on it.
        documentType = getArguments().getString("document_type");
        fragmentType = getArguments().getInt("fragment_type");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        idDocumentType = (DocumentType) getArguments().getSerializable("id_document_type");

        int fragType = fragmentType;
        SessionState state = sessionState;

        // Segmentation states defer to adjustOverlay, which only changes the overlay for ID-card
        // sub types. Other documents, including a null documentType, use 0.92 and a second
        // argument of 1.0, raised to 1.1 when the aspect ratio exceeds 1.8 (a ratio of 2.0, for
        // example, gives 1.1). Driver's licenses use fixed values.
        if (state == SessionState.FRONT_SEGMENTATION || state == SessionState.BACK_SEGMENTATION) {
            adjustOverlay(idDocumentType);
        }
        else if (documentType == null || !documentType.equalsIgnoreCase("driversLicense")) {
            // Setup overlay
            float factor = 1.0f;
            if (IDnowCommonUtils.screenAspectRatio(getActivity()) > 1.8) {
                factor = 1.1f;
            }
            cardOverlay.setup(0.92f, factor, 0.12f);
        } else {
            // Special case for DL
            cardOverlay.setup(0.92f, 0.65f, 0.2f);
        }

        // Runs after the overlay setup so that the border follows the card rectangle the overlay
        // now reports.
        updateCardBorder();

        switch (fragType) {
            case 0:
                /**
                 * This fragment shows a live preview of the id card.
                 */
                Analytics2.logEvent(Analytics2.captureScreenEvent(sessionState));
                previewImage.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                closeButtonLayout.setVisibility(View.GONE);
                UiHelper.loadAnimation(captureButton, "animation_capture.json", R.raw.animation_capture);
                captureButton.enableButton();
                String stringValue;
                // Texts are chosen by the ordinal of the session state
                switch (sessionState.ordinal()) {
                    case 2:
                        instructionText.setText(LocalizedStrings.getString("idnow.platform.ocr.manual.instruction.frontside.message"));
                        break;
                    case 9:
                        instructionText.setText(LocalizedStrings.getString("idnow.platform.ocr.manual.instruction.backside.message"));
                        break;
                    case 42:
                        instructionText.setText(LocalizedStrings.getString(LocalizedStrings.getInstructionKey(this.documentType)));
                        break;
                    default:
                        instructionText.setText("");
                }
                // Segmentation states show a title, allow up to four instruction lines and pin the
                // instruction to the top (vertical bias 0). Other states show a hint, and
                // HideViewRunnable is posted to run on it after 3000 ms.
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    titleText.setVisibility(View.VISIBLE);
                    switch (sessionState.ordinal()) {
                        case 2:
                            stringValue = LocalizedStrings.getString("idnow.platform.ocr.manual.instruction.frontside.title");
                            break;
                        case 9:
                            stringValue = LocalizedStrings.getString("idnow.platform.ocr.manual.instruction.backside.title");
                            break;
                        default:
                            stringValue = "";
                    }
                    titleText.setText(stringValue);
                    instructionText.setMaxLines(4);
                    androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
                    // Cloning copies the current constraints, so applying the set back changes
                    // only the instruction's vertical bias.
                    constraintSet.clone(contentLayout);
                    constraintSet.setVerticalBias(R.id.instructionText, 0f);
                    constraintSet.applyTo(contentLayout);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(LocalizedStrings.getString(LocalizedStrings.getHintKey(documentType)));
                    hintText.postDelayed(new HideViewRunnable(this), 3000);
                }
                break;
            case 1:
                /**
                 * This fragment allows the user to preview the document capture
                 * and approve or discard it
                 */
                Analytics2.logEvent(Analytics2.previewScreenEvent(sessionState));
                previewImage.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                closeButtonLayout.setVisibility(View.VISIBLE);
                // Segmentation states and the other states take their button, retake and message
                // texts from separate string key families.
                if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                    primaryButton.setText(LocalizedStrings.getString("idnow.platform.ocr.manual.continueButton"));
                    retakeText.setText(LocalizedStrings.getString("idnow.platform.ocr.manual.retakeButton"));
                    instructionText.setText(LocalizedStrings.getString("idnow.platform.ocr.manual.preview.message"));
                } else {
                    primaryButton.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2.preview.continueButton"));
                    retakeText.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2.preview.redoButton"));
                    instructionText.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2.preview.message"));
                }
                UiHelper.loadAnimation(retakeAnimation, "retake_image.json", R.raw.retake_image);
                // The preview image is fetched from the shared frame holder by state; when none is
                // stored, no load is started.
                byte[] image = SessionFrameHolder.getInstance().getImageForState(sessionState);
                if(image != null){
                    new ImageLoadTask(previewImage).execute(image);
                }
                break;
            case 2:
                /**
                 * This fragment shows the document type that is expected in an additional
                 * document capture step
                 */
                Analytics2.logEvent("Additional_Document_Instruction screen shown");

                // Mode 2 positions the document animation relative to the overlay's card
                // rectangle, so cardRect is refreshed first.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) documentAnimation.getLayoutParams();

                cardRect = getCardRect();
                if (cardRect != null) {
                    int topMargin = (int) cardRect.top;
                    int height = (int) cardRect.height();

                    // documentType must not be null in this mode. For a driver's license the top
                    // margin is the card top minus 1/16 of the display height when the aspect
                    // ratio is above 1.8, else minus 1/20. For example, a top of 600 on a 2000 px
                    // display gives 600 - 125 = 475 or 600 - 100 = 500. Other documents keep the
                    // card top and add 10 dp to the height.
                    if (documentType.equalsIgnoreCase("driversLicense")) {
                        if (IDnowCommonUtils.screenAspectRatio(getActivity()) > 1.8) {
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            params.topMargin = topMargin - (int) ((float) size.y / 16.0f);
                        } else {
                            Display display = getActivity().getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            params.topMargin = topMargin - (int) ((float) size.y / 20.0f);
                        }

                        params.bottomMargin = (int) cardRect.bottom;
                    } else {
                        params.topMargin = topMargin;
                        params.height = height + IDnowCommonUtils.dpToPx(getContext(), 10);
                    }


                    // Both branches end with the bottom margin at the card's bottom coordinate
                    // before the params are set on the view.
                    params.bottomMargin = (int) cardRect.bottom;
                    documentAnimation.setLayoutParams(params);
                }

                previewImage.setVisibility(View.GONE);
                captureButton.setVisibility(View.INVISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2.instruction.startButton"));
                closeButtonLayout.setVisibility(View.GONE);
                // The message key is built from the raw documentType string, so that string must
                // match a segment of a localized key.
                instructionText.setText(LocalizedStrings.getString("idnow.platform.documentcapture.v2." + documentType + ".instruction.message"));

                // The asset name comes from ImageConverter. The raw resource passed with it is the
                // driver's license, bank document or ID card animation, in that order of checks.
                UiHelper.loadAnimation(documentAnimation,
                        ImageConverter.animationFileName(documentType),
                        documentType.equalsIgnoreCase("driversLicense") == true ? R.raw.document_capture_driverslicense : documentType.equalsIgnoreCase("bankDocument") ? R.raw.document_capture_document : R.raw.document_capture_idcard);

                documentAnimation.setVisibility(View.VISIBLE);
                break;
            default:

        }

        ((IDnowActivity) getActivity()).networkHandler = new ConnectionListener() {
            @Override
            public void onConnectionLost() {
                // The view fields are only bound while a view exists, so nothing is touched after
                // the view is gone.
                if (getView() == null) {
                    return;
                }
                primaryButton.setEnabled(false);
                captureButton.disableButton();
                closeButtonLayout.setEnabled(false);
                closeButtonLayout.setClickable(false);
            }

            @Override
            public void onConnectionRestored() {
                primaryButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view can be destroyed during the 1 s delay.
                        if (getView() != null) {
                            primaryButton.setEnabled(true);
                            closeButtonLayout.setEnabled(true);
                            closeButtonLayout.setClickable(true);
                            captureButton.enableButton();
                        }
                    }
                }, 1000);
            }
        };

        // The trace name is derived from state and mode; onDestroyView stops the same name, so
        // both fields must keep their values between the two calls.
        Analytics2.startTrace(Analytics2.screenTraceName(sessionState, fragmentType));
    }

    public static void open(BaseActivity act) {
        UiHelper.openFragment(act, DocumentCaptureFragment.class, null);
    }

    public static DocumentCaptureFragment findFragment(BaseActivity act) {
        // Returns null when no fragment is attached under the simple class name tag.
        return (DocumentCaptureFragment) act.getSupportFragmentManager().findFragmentByTag(DocumentCaptureFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_document_capture, container, false);

        /**
         * Element references
         */
        rootLayout = (ConstraintLayout) root.findViewById(R.id.rootLayout);
        instructionText = (TextView) root.findViewById(R.id.instructionText);
        titleText = (TextView) root.findViewById(R.id.titleText);
        primaryButton = (IDnowPrimaryButton) root.findViewById(R.id.primaryButton);
        loadingLayout = (ConstraintLayout) root.findViewById(R.id.loadingLayout);
        loadingAnimation = (LottieAnimationView) root.findViewById(R.id.loadingAnimation);
        IDnowLottieFlashLight flashlight = (IDnowLottieFlashLight) root.findViewById(R.id.flashLight);

        captureButton = (IDnowLottieImageButton) root.findViewById(R.id.captureButton);
        captureButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.capture"));

        // The field named closeButtonLayout holds the retake layout; onClick recognises it by
        // R.id.retakeButtonLayout, while closing comes from R.id.closeButton.
        closeButtonLayout = root.findViewById(R.id.retakeButtonLayout);

        previewImage = (ImageView) root.findViewById(R.id.previewImage);
        retakeText = (TextView) root.findViewById(R.id.retakeText);
        retakeAnimation = (LottieAnimationView) root.findViewById(R.id.retakeAnimation);
        hintText = (TextView) root.findViewById(R.id.hintText);
        contentLayout = (ConstraintLayout) root.findViewById(R.id.contentLayout);

        /**
         * Set lottie button animation and style
         */
        IDnowCommonUtils.applyCornerRadius(getContext(), closeButtonLayout);
        ConstraintLayout instructionLayout = (ConstraintLayout) root.findViewById(R.id.instructionLayout);
        // Touches on the instruction area go to the activity and are always consumed, because
        // onTouch returns true.
        instructionLayout.setOnTouchListener(this);
        loadingLayout.setBackgroundColor(getContext().getResources().getColor(R.color.lnInitializingScreenColor));
        // A clickable loading layer takes the taps itself, so controls under it cannot be pressed
        // while it shows.
        loadingLayout.setClickable(true);

        LottieAnimationView closeButton = (LottieAnimationView) root.findViewById(R.id.closeButton);
        UiHelper.loadAnimation(closeButton, "animation_close.json", R.raw.animation_close);

        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
        closeButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));

        /**
         * Set images
         */
        this.documentAnimation = (LottieAnimationView) root.findViewById(R.id.documentAnimation);
        this.cardOverlay = (IDnowLNIDcardOverlay) root.findViewById(R.id.cardOverlay);
        this.tickAnimation = (LottieAnimationView) root.findViewById(R.id.tickAnimation);
        this.tickAnimation.setContentDescription(LocalizedStrings.getString("idnow.platform.tick.success"));

        /**
         * Set document borders
         */
        this.cardBorder = root.findViewById(R.id.cardBorder);

        /**
         * Set click listeners
         */
        this.captureButton.setOnClickListener(this);
        // All four views share this listener; onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        closeButtonLayout.setOnClickListener(this);

        IDnowCommonUtils.setFont(getContext(), instructionText, "regular");
        IDnowCommonUtils.setFont(getContext(), hintText, "regular");

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation is cleared before its field is released below, and the trace stop pairs
        // with startTrace in onActivityCreated.
        this.documentAnimation.clearAnimation();
        Analytics2.stopTrace(Analytics2.screenTraceName(sessionState, fragmentType));
        // Only the listed views are released; the other view fields keep their references after
        // the view is destroyed.
        cardBorder = null;
        rootLayout = null;
        documentAnimation = null;
        loadingLayout = null;
        loadingAnimation = null;
        tickAnimation = null;
        captureButton = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getActivity returns null once the fragment is detached, hence the check.
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (activity != null) {
            activity.onTouch(view, event);
        }

        return true;
    }

    @Override
    public void unregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
    }

    /**
     * Update the card border to the position of the overlay's card
     */
    public void updateCardBorder() {
        // Draws a rectangle from the card rect and paints all four corners in the normal border
        // colour. Values are truncated to int: left 40.7, top 300.2, width 1000, height 630 give
        // corners (40,300), (1040,300), (40,930), (1040,930). With no overlay, or a top of 0 or
        // less, nothing is drawn.
        RectF cardRect = this.getCardRect();
        this.cardRect = cardRect;
        if (cardRect != null) {
            int topMargin = (int) this.cardRect.top;
            int leftMargin = (int) cardRect.left;
            int width = (int) this.cardRect.width();
            int height = (int) this.cardRect.height();
            if (topMargin > 0) {
                new Corners(leftMargin, topMargin, leftMargin + width, topMargin, (double) leftMargin, topMargin + height, leftMargin + width, height + topMargin);
                IDnowIDCardBorder border = this.cardBorder;
                float left = (float) leftMargin;
                float top = (float) topMargin;
                float right = (float) (leftMargin + width);
                float bottom = (float) (topMargin + height);
                ThemeColors.ThemeColor borderColor = ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL;
                // Points go in as top-left, top-right, bottom-left, bottom-right x/y pairs,
                // followed by one colour per corner.
                border.setPoints(left, top, right, top, left, bottom, right, bottom,
                        ThemeColors.getColor(borderColor), ThemeColors.getColor(borderColor),
                        ThemeColors.getColor(borderColor), ThemeColors.getColor(borderColor));
                this.cardBorder.setColor(ThemeColors.getColor(borderColor));
            }
        }

    }

    /**
     * Setup the overlay for id documents.
     */
    public void adjustOverlay(DocumentType idDocType) {
        // Sub types that are not ID cards leave the overlay with the setup it already has.
        if (IDnowCommonUtils.isIdCard(idDocType)) {
            final float widthRatio = 0.92f;
            float r = 1.0f;
            if (IDnowCommonUtils.screenAspectRatio(getActivity()) > 1.8) {
                r = 1.1f;
            }

            cardOverlay.setup(widthRatio, r, 0.12f);
        }
    }

    /**
     * Loading is shown before sending. If the host is not an IDnowActivity, nothing is sent.
     * Segmentation states send their state with a null payload; others send the activity's
     * document image, the current frame count and the preview flag.
     */
    public final void sendCaptureRequest(boolean showPreview){
        setLoadingVisible(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof IDnowActivity) {
            if (sessionState == SessionState.FRONT_SEGMENTATION || sessionState == SessionState.BACK_SEGMENTATION) {
                IDnowOrchestrator.getInstance().send(new ServiceInput<>(sessionState, null));
            } else {
                IDnowOrchestrator.getInstance().send(new DocumentPreviewInput(((IDnowActivity) activity).documentImage, SessionFrameHolder.getInstance().frameCount, showPreview));
            }

        }
    }

    /**
     * Get the absolute location of the id card boundary.
     */
    public RectF getCardRect() {
        // Passes the full display size in pixels to the overlay, which computes the rectangle;
        // returns null while no overlay is bound, for example before onCreateView.
        if (this.cardOverlay != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float x_cent = (float) size.x;
            float y_cent = (float) size.y;
            return this.cardOverlay.getCardRect(x_cent, y_cent);
        } else {
            return null;
        }
    }

    /**
     * The animation is loaded only on the change to visible, so repeated show calls do not restart
     * it; hiding just sets GONE.
     */
    public void setLoadingVisible(boolean visible) {
        if(visible){
            if(loadingLayout.getVisibility() != View.VISIBLE){
                loadingLayout.setVisibility(View.VISIBLE);
                UiHelper.loadAnimation(loadingAnimation, "animation_loading.json", R.raw.animation_loading);
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
