/*
 * Drives one screen of a document scan over the camera preview: the instruction animation for a
 * document side or security check, the live scanning texts, the analyzing state and the success
 * checkmark. newInstance packs the type and states into arguments. onCreateView binds the views
 * and sizes the card frame from the overlay's card rectangle. onActivityCreated then reads the
 * arguments and calls updateForState, which picks texts, animations and visibility first by
 * fragmentType and then by the state's ordinal. drawCardCorners shares the card's screen corners
 * with the activity's overlay controller. On continue, onClick maps those corners into
 * camera-frame pixels and stores them in SessionFrameHolder.
 */
package de.valvidex.core.ui.main;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.IDnowVideoRenderer;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.util.Quad;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.services.TimeoutTimer;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieFlashLight;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.core.ui.views.IDnowLNIDcardOverlay;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.CountdownTimerWrapper;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.ColorRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

public class ScanInstructionFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {


  /**
   * Equals the simple class name, which is the tag find looks the fragment up by.
   */
  public static final String TAG = ScanInstructionFragment.class.getSimpleName();

  /**
   * Picks the outer branch of updateForState: 10 instruction animation, 3 analyzing, 11 live
   * scanning, 12 success; any other value only refreshes the overlay and corners.
   */
  public int fragmentType;
  /**
   * Filled from the newInstance parameter sessionState2i. Its ordinal picks the inner branch, and
   * onClick uses it to choose which SessionFrameHolder slot receives the mapped quad.
   */
  public SessionState sessionState;
  /**
   * Filled from the newInstance parameter sessionState; read only in the manual-mode success
   * branch, where it is compared with FRONT_OCR and BACK_OCR.
   */
  public SessionState currentState;
  /**
   * Screen-space card corners set by drawCardCorners; stays at its old value, or null, when the
   * card rectangle has no positive top.
   */
  public Corners corners;
  /**
   * A value of 1 selects the ocr2 string keys and the "_2" animation files; any other value uses
   * the ocr keys.
   */
  public int ocrVersion;
  public boolean manualMode;
  /**
   * Recomputed in onCreateView, drawCardCorners and the ID-card instruction branch; null whenever
   * cardOverlay is not bound.
   */
  public RectF cardRect;
  public DocumentType documentType;

  //UI Elements
  public ConstraintLayout contentLayout;
  public TextView titleView;
  public TextView messageView;
  public TextView stepTextView;
  public TextView analyzingHeader;
  public TextView hologramText;
  public IDnowPrimaryButton primaryButton;
  public ConstraintLayout cardFrame;
  public IDnowLottieFlashLight flashLight;
  public ConstraintLayout loadingLayout;
  public LottieAnimationView animationView;
  public LottieAnimationView checkmarkView;
  public LottieAnimationView loadingAnimation;
  public ProgressBar progressBar;
  public ConstraintLayout hologramLayout;
  public ConstraintLayout touchLayout;
  public IDnowLNIDcardOverlay cardOverlay;
  public IDnowIDCardBorder cardBorder;

  /**
   * Text that showStepHeader repeats after the step-two texts; set each time the scanning states
   * 22 or 23 are laid out.
   */
  public String popupMessage;
  /**
   * Two-second fade played on the step header; it must exist before showStepHeader's first delayed
   * run, which is why the scanning branch builds it before starting the cycle.
   */
  public Animation fadeOutAnimation;
  public TimeoutTimer countdownTimer;
  /**
   * Keeps the progress timer and the step-header cycle from starting twice when updateForState
   * runs again through refresh; cleared in onDestroyView so a new view starts them again.
   */
  private boolean stepCycleStarted;

  /**
   * Method to provide a new instance of this fragment.
   *
   * @param fragmentType   type of fragment
   * @param sessionState   current state
   * @param sessionState2i session state
   * @param dType          Type of document
   * @return new fragment
   */
  public static ScanInstructionFragment newInstance(int fragmentType, SessionState sessionState,
                                                    SessionState sessionState2i, DocumentType dType) {

    // The values go into arguments so they are still there when the system re-creates the
    // fragment; onActivityCreated reads them back. The sessionState parameter lands under
    // "current_state" and sessionState2i under "session_state".
    Bundle args = new Bundle();
    args.putInt("fragment_type", fragmentType);
    args.putSerializable("session_state", sessionState2i);
    args.putSerializable("current_state", sessionState);
    args.putSerializable("document_type", dType);
    ScanInstructionFragment fragment = new ScanInstructionFragment();
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Method to find in FragmentManager.
   *
   * @param activity activity
   */
  public static ScanInstructionFragment find(BaseActivity activity) {
    // Returns null when no fragment was added under the simple class name; the cast assumes
    // whatever carries that tag is this class.
    return (ScanInstructionFragment) activity.getSupportFragmentManager().findFragmentByTag(
        ScanInstructionFragment.class.getSimpleName());
  }

  /**
   * Method to display independent texts.
   *
   * @param fragment     The animation fragment
   * @param titleMessage The title message
   * @param bodyMessage  The body message
   */
  public static void showTexts(ScanInstructionFragment fragment, String titleMessage,
                               String bodyMessage) {
    fragment.showTitleAndMessage(titleMessage, bodyMessage);
  }

  /**
   * Lays the visible scan screen out again for its state, once the capture step that covered it
   * has ended.
   */
  public static void refresh(BaseActivity activity) {
    // Skips the call when the fragment is absent or has no view, since updateForState writes to
    // the bound views.
    ScanInstructionFragment fragment = find(activity);
    if (fragment != null && fragment.getView() != null) {
      fragment.updateForState(fragment.sessionState, fragment.fragmentType);
    }
  }

  public static void launch(BaseActivity activity) {
    // Delegates to UiHelper.hideFragment for this class, the same call the continue button makes.
    UiHelper.hideFragment(activity, ScanInstructionFragment.class);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Assumes arguments exist, as they do for instances built by newInstance.
    fragmentType = getArguments().getInt("fragment_type");
    sessionState = (SessionState) getArguments().getSerializable("session_state");
    currentState = (SessionState) getArguments().getSerializable("current_state");
    // The OCR version and manual mode come from the UiSettings singleton when the activity is
    // created, not from the arguments, so they are not restored from the bundle.
    ocrVersion = UiSettings.getInstance().ocrVersion;
    documentType = (DocumentType) getArguments().getSerializable("document_type");

    manualMode = UiSettings.getInstance().manualOcr;

    // First layout of the screen; it relies on onCreateView having bound the views, which the
    // fragment lifecycle runs before this callback.
    updateForState(sessionState, fragmentType);

    ((IDnowActivity) getActivity()).networkHandler = new ConnectionListener() {
      @Override
      public void onConnectionLost() {
        // Both are null after onDestroyView, so a callback arriving then does nothing.
        if (primaryButton != null && flashLight != null) {
          primaryButton.setEnabled(false);
          flashLight.setClickable(false);
        }
      }

      @Override
      public void onConnectionRestored() {
        if (primaryButton == null) {
          return;
        }
        // The one-second delay is posted on the button, and the getView check keeps it from
        // touching views that were torn down in the meantime.
        primaryButton.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getView() != null) {
              primaryButton.setEnabled(true);
              flashLight.setClickable(true);
            }
          }
        }, 1000);
      }
    };

    // Runs for 90000 ms with 1000 ms ticks; onDestroyView cancels the underlying CountDownTimer.
    countdownTimer = new TimeoutTimer(90000, 1000);
    countdownTimer.start();

    // Paired with stopScreenTrace in onDestroyView, which builds the same name from the same state
    // and type.
    Analytics2.startScreenTrace(Analytics2.screenName(sessionState, fragmentType));
  }

  /**
   * Method to set texts and images according to type of case.
   *
   * @param state        current session state
   * @param fragmentType instance type
   */
  public void updateForState(final SessionState state, final int fragmentType) {
    // Adjust card overlay if applicable, otherwise do not.
    adjustCardOverlay(documentType);

    // Runs before the branches because cases 3 and 33 read the cardRect it computes, and the live
    // corners must match the current overlay.
    drawCardCorners();

    switch (fragmentType) {
      case 10:
        // ID cards pin the animation to the card: top margin is the card top, height is the card
        // height plus 10dp, and bottom margin is the card bottom. With top 400, height 500 and
        // 10dp = 30px, that gives topMargin 400, height 530 and bottomMargin 900.
        if (IDnowCommonUtils.isIdCard(documentType)) {
          FrameLayout.LayoutParams animationLayoutParams = (FrameLayout.LayoutParams) animationView.getLayoutParams();
          cardRect = computeCardRect();
          if (cardRect != null) {
            int height = (int) cardRect.top;
            int width = (int) cardRect.width();
            int MARGINS = IDnowCommonUtils.dpToPx(getContext(), 10);
            int sHEIGHT = (int) cardRect.height() + MARGINS;

            animationLayoutParams.topMargin = height;
            animationLayoutParams.height = sHEIGHT;
            animationLayoutParams.bottomMargin = (int) cardRect.bottom;
            animationView.setLayoutParams(animationLayoutParams);
          }
        } else {
          // Other documents reuse the rect from drawCardCorners and lift the animation above the
          // card by a share of the screen height. Example: a 2400px-tall screen with aspect ratio
          // above 1.8 gives 2400/16 = 150, so a card top of 600 becomes topMargin 450; at ratio
          // 1.8 or below, a 1920px screen gives 96.
          FrameLayout.LayoutParams animationLp = (FrameLayout.LayoutParams) animationView.getLayoutParams();
          if (cardRect != null) {
            int height = (int) cardRect.top;
            if (height > 0) {
              // 1. Get Screen Height
              // 2. Divide by 16 if the screen ratio exceeds 1.8, otherwise divide by 20
              float heightScreen, subtractMargin;
              if (IDnowCommonUtils.screenAspectRatio(getActivity()) > 1.8) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                heightScreen = size.y;
                subtractMargin = heightScreen / 16;
              } else {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                heightScreen = size.y;
                subtractMargin = heightScreen / 20;
              }
              animationLp.topMargin = height - ((int) subtractMargin);
              int MARGIN = 0;
              // Only the front security instruction pulls the bottom margin up by a further 60px.
              if (sessionState == SessionState.SHOW_FRONT_SECURITY_INSTRUCTION) {
                MARGIN = -60;
              }
              animationLp.bottomMargin = (int) cardRect.bottom + MARGIN;
              animationView.setLayoutParams(animationLp);
            }
          }
        }
        // Cases match enum ordinals, so reordering or inserting SessionState constants silently
        // changes which branch runs.
        switch (state.ordinal()) {
          case 31: {
            setFlashLightVisible(false);
            Analytics2.logEvent("Front_Ocr_Instruction screen shown");
            // Manual mode takes precedence over the OCR version when picking the title, message,
            // button text and animation file.
            if (manualMode) {
              showInstructionAnimation(
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.frontside.title"),
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.frontside.message"),
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.startButton"),
                  "animation_id_front.json", RawRes.animationIdFront);
            } else if (1 == ocrVersion) {
              showInstructionAnimation(
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.title"),
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.message"),
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.okButton"),
                  "animation_id_front_2.json", RawRes.animationIdFront);
            } else {
              showInstructionAnimation(
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.title"),
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.message"),
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.okButton"),
                  "animation_id_front.json", RawRes.animationIdFront);
            }
            break;
          }

          case 32: {
            setFlashLightVisible(false);
            Analytics2.logEvent("Back_Ocr_Instruction screen shown");
            if (manualMode) {
              showInstructionAnimation(
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.backside.title"),
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.backside.message"),
                  LocalizedStrings.get("idnow.platform.ocr.manual.instruction.startButton"),
                  "animation_id_back.json", RawRes.animationIdBack);
            } else if (1 == ocrVersion) {
              showInstructionAnimation(
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.title"),
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.message"),
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.okButton"),
                  "animation_id_back_2.json", RawRes.animationIdBack);
            } else {
              // The default back-side branch keeps the same file name but switches the raw
              // resource to the adjusted animation for ID cards.
              showInstructionAnimation(LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.title"),
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.message"),
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.okButton"),
                  "animation_id_back.json",
                  IDnowCommonUtils.isIdCard(documentType) ? RawRes.animationIdBackAdjusted : RawRes.animationIdBack);
            }
            break;
          }
          // Security feature instruction animation
          case 33: {
            // The security instruction shows the flashlight, loops its animation, and places the
            // hologram label 15dp below the card's bottom edge.
            setFlashLightVisible(true);
            Analytics2.logEvent("SF_Instruction screen shown");
            showInstructionAnimation(
                LocalizedStrings.get("idnow.platform.securityfeature.v4.instruction.title"),
                LocalizedStrings.get("idnow.platform.securityfeature.v4.instruction.message"),
                LocalizedStrings.get("idnow.platform.securityfeature.v4.instruction.startButton"),
                "animation_security_features.json", RawRes.animationSecurityFeatures);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            // Place the hologram text below the card
            ConstraintLayout.LayoutParams lp =
                (ConstraintLayout.LayoutParams) hologramText.getLayoutParams();
            lp.topMargin = (int) (cardRect.bottom +
                IDnowCommonUtils.dpToPx(getActivity(), 15));
            hologramText.setLayoutParams(lp);
            hologramText.setVisibility(View.VISIBLE);
            hologramText.setText(LocalizedStrings.getOrDefault("idnow.platform.securityfeature.v4.instruction.left.circle.hologram.text",
                "Flash\nHologram"));
            break;
          }
          default:
            break;
        }
        break;
      // Analyzing background image
      case 3:
        // Analyzing screen: texts, forced loading view, and a border in the confirmation color.
        // The header sits 40% of the way down the card, so a card at top 400 with height 500 gives
        // topMargin 600. The message is hidden after showTitleAndMessage has set it.
        setFlashLightVisible(true);
        Analytics2.logEvent("SF_Verifying results screen shown");
        Analytics2.startScreenTrace("TS_Security feature verifying results screen");
        showTitleAndMessage(
            LocalizedStrings.get("idnow.platform.securityfeature.analyzing.v4.title"),
            LocalizedStrings.get("idnow.platform.securityfeature.analyzing.v4.message"));
        setLoadingVisible(true);
        cardBorder.setColor(ThemeColors.getColor(ThemeColors.ThemeColor.CONFIRMATION));
        ConstraintLayout.LayoutParams lp =
            (ConstraintLayout.LayoutParams) analyzingHeader.getLayoutParams();
        lp.topMargin = (int) (cardRect.top + cardRect.height() * 0.4);
        analyzingHeader.setLayoutParams(lp);
        analyzingHeader.setText(LocalizedStrings.get("idnow.platform.securityfeature.analyzing.v4.header"));
        analyzingHeader.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        break;

      // conditional loading background image
      case 11:
        // Ordinals 2 and 8 show front texts, 14 and 9 show back texts, and only 14 and 8 add the
        // loading view.
        switch (state.ordinal()) {
          case 2:
            showFrontInstruction();
            break;
          case 14:
            showBackInstruction();
            setLoadingVisible(true);
            break;
          case 8:
            showFrontInstruction();
            setLoadingVisible(true);
            break;
          case 9:
            showBackInstruction();
            break;
          case 22:
          case 23: {
            setFlashLightVisible(true);
            // The progress bar starts only when the setting enables it and the step cycle has not
            // yet begun in this view.
            if (UiSettings.getInstance().progressTimerEnabled && !stepCycleStarted) {
              startProgressTimer();
            }
            // Popup message setup
            fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setDuration(2000);

            if (!stepCycleStarted) {
              stepCycleStarted = true;
              showStepHeader(LocalizedStrings.get("idnow.platform.securityfeature.v5.header.step1"));
            }
            popupMessage = LocalizedStrings.getOrDefault("idnow.platform.securityfeature.v5.popup.message",
                "Center card in frame");
            showTitleAndMessage(
                LocalizedStrings.get("idnow.platform.securityfeature.v5.title.step1"),
                LocalizedStrings.get("idnow.platform.securityfeature.v5.message.step1"));
            setLoadingVisible(true);
            // Mirrors the saved torch setting: the off drawing when the torch is off, the on
            // drawing otherwise.
            boolean show = !UiSettings.getInstance().torchOn;
            if (flashLight != null) {
              if (show) {
                flashLight.showTorchOff();
              } else {
                flashLight.showTorchOn();
              }
            }
            break;
          }
          default:
            break;
        }
        break;

      // Success screen
      case 12: {
        // Success screen. The ConstraintSet clone copies the current constraints, so only the
        // title's bottom anchor changes when it is applied back.
        setHologramLayoutVisible(true);
        // Anchor the title to the bottom of the content layout
        ConstraintSet set = new ConstraintSet();
        set.clone(contentLayout);
        set.connect(ResourceIds.titleText, ConstraintLayout.LayoutParams.BOTTOM, ResourceIds.contentLayout, ConstraintLayout.LayoutParams.BOTTOM);
        set.applyTo(contentLayout);
        // Ordinals 8 and 14 pick front or back success texts by OCR version; 22 and 23 are the
        // security success and hide the step header.
        switch (state.ordinal()) {
          case 8: {
            setFlashLightVisible(false);
            if (ocrVersion == 1) {
              showSuccess(LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.message.success"));
            } else {
              showSuccess(LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.message.success"));
            }
            break;
          }
          case 14: {
            setFlashLightVisible(false);
            if (ocrVersion == 1) {
              showSuccess(
                  LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.message.success"));
            } else {
              showSuccess(
                  LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.message.success"));
            }
            break;
          }
          case 22:
          case 23: {
            setFlashLightVisible(true);
            stepTextView.setVisibility(View.GONE);
            showSuccess(LocalizedStrings.get("idnow.platform.securityfeature.v4.message.success"));
            break;
          }
          default:
            break;
        }
        cardBorder.setColor(ThemeColors.getColor(ThemeColors.ThemeColor.CONFIRMATION));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        UiHelper.loadAnimation(checkmarkView, "animation_checkmark.json", RawRes.animationCheckmark);
        // In manual mode the message set above is replaced for FRONT_OCR or BACK_OCR, and a
        // SessionStateRunnable with the state is posted on the checkmark to run 3000 ms later;
        // other current states post nothing.
        if (manualMode) {
          if (currentState == SessionState.FRONT_OCR) {
            showSuccess(LocalizedStrings.get("idnow.platform.ocr.manual.frontside.success.message"));
            checkmarkView.postDelayed(new SessionStateRunnable(this, state), 3000);
          } else if (currentState == SessionState.BACK_OCR) {
            showSuccess(LocalizedStrings.get("idnow.platform.ocr.manual.backside.success.message"));
            checkmarkView.postDelayed(new SessionStateRunnable(this, state), 3000);
          }
        }
        break;
      }
      default:
        break;
    }

  }

  /**
   * Method to display success message.
   *
   * @param message message
   */
  public final void showSuccess(String message) {
    // INVISIBLE keeps the button's layout space, so the surrounding layout does not shift when the
    // checkmark replaces the content.
    titleView.setText(message);
    checkmarkView.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.GONE);
    animationView.setVisibility(View.GONE);
    primaryButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Method to display Front instruction for ocr.
   */
  public final void showFrontInstruction() {
    // Text-only variant: through showTitleAndMessage it also hides the instruction animation.
    if (1 == ocrVersion) {
      showTitleAndMessage(
          LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.title"),
          LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.frontside.message"));
    } else {
      showTitleAndMessage(LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.title"),
          LocalizedStrings.get("idnow.platform.ocr.v4.instruction.frontside.message"));
    }
  }

  /**
   * Method to display back instruction for ocr.
   */
  public final void showBackInstruction() {
    if (1 == ocrVersion) {
      showTitleAndMessage(
          LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.title"),
          LocalizedStrings.get("idnow.platform.ocr2.v4.instruction.backside.message"));
    } else {
      showTitleAndMessage(LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.title"),
          LocalizedStrings.get("idnow.platform.ocr.v4.instruction.backside.message"));
    }
  }

  /**
   * Method to set visibility of flashlight.
   *
   * @param show visible or invisible
   */
  public final void setFlashLightVisible(boolean show) {
    // INVISIBLE rather than GONE keeps the flashlight's slot in the layout; flashLight must
    // already be bound.
    if (show) {
      flashLight.setVisibility(View.VISIBLE);
    } else {
      flashLight.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Method to display instruction animation.
   *
   * @param title            title
   * @param message          message
   * @param primaryButtonStr button
   * @param fileName         animation file
   * @param rawResource      corresponding raw resource id
   */
  public final void showInstructionAnimation(String title, String message, String primaryButtonStr,
                                             String fileName, int rawResource) {
    titleView.setText(title);
    messageView.setText(message);
    primaryButton.setText(primaryButtonStr);
    // The animation is loaded before playAnimation so playback runs the newly chosen file.
    UiHelper.loadAnimation(animationView, fileName, rawResource);
    animationView.setVisibility(View.VISIBLE);
    animationView.playAnimation();
  }

  /**
   * Method to display title and message.
   *
   * @param title   title
   * @param message message
   */
  public final void showTitleAndMessage(String title, String message) {
    // A null title view means the view was destroyed; delayed step-header runnables reach this
    // guard and then do nothing.
    if (titleView != null) {
      titleView.setText(title);
      messageView.setText(message);
      animationView.setVisibility(View.GONE);
      // Only the front security feature state removes the button from layout; other states keep
      // its space.
      if (sessionState == SessionState.FRONT_SECURITY_FEATURE) {
        primaryButton.setVisibility(View.GONE);
      } else {
        primaryButton.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragmentScanInstruction, container, false);

    hologramLayout = (ConstraintLayout) view.findViewById(ResourceIds.hologramLayout);
    contentLayout = (ConstraintLayout) view.findViewById(ResourceIds.contentLayout);
    titleView = (TextView) view.findViewById(ResourceIds.titleText);
    messageView = (TextView) view.findViewById(ResourceIds.messageText);
    primaryButton = (IDnowPrimaryButton) view.findViewById(ResourceIds.primaryButton);
    loadingLayout = (ConstraintLayout) view.findViewById(ResourceIds.loadingLayout);
    loadingAnimation = (LottieAnimationView) view.findViewById(ResourceIds.loadingAnimation);
    flashLight = (IDnowLottieFlashLight) view.findViewById(ResourceIds.flashLight);
    analyzingHeader = (TextView) view.findViewById(ResourceIds.analyzingHeader);
    hologramText = (TextView) view.findViewById(ResourceIds.hologramText);
    stepTextView = (TextView) view.findViewById(ResourceIds.stepText);
    progressBar = (ProgressBar) view.findViewById(ResourceIds.progressBar);
    cardFrame = (ConstraintLayout) view.findViewById(ResourceIds.cardFrame);

    // Hint text
    TextView hint = (TextView) view.findViewById(ResourceIds.hintText);
    // The fallback text is used when the localization has no entry for the key.
    hint.setText(LocalizedStrings.getOrDefault("idnow.platform.hint.hold.phone.still", "Hold the phone still"));
    // Touch view
    touchLayout = (ConstraintLayout) view.findViewById(ResourceIds.touchLayout);
    // Every touch on this layer is forwarded to the activity by onTouch.
    touchLayout.setOnTouchListener(this);
    // Loading view
    loadingLayout.setBackgroundColor(getContext().getResources().getColor(ColorRes.loadingBackground));
    loadingLayout.setClickable(false);
    UiHelper.loadAnimation(flashLight, "animation_flashlight.json", RawRes.animationFlashlight);
    LottieAnimationView close = (LottieAnimationView) view.findViewById(ResourceIds.closeButton);
    UiHelper.loadAnimation(close, "animation_close.json", RawRes.animationClose);
    UiHelper.applyAnimationColor(close, "disabledState",
        ThemeColors.getColor(ThemeColors.ThemeColor.WHITE));
    close.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

    animationView = (LottieAnimationView) view.findViewById(ResourceIds.instructionAnimation);
    // The overlay must be bound here, before computeCardRect runs below, or the rect would be
    // null.
    cardOverlay = (IDnowLNIDcardOverlay) view.findViewById(ResourceIds.cardOverlay);

    animationView.setScale(1);
    checkmarkView = (LottieAnimationView) view.findViewById(ResourceIds.checkmark);
    checkmarkView.setContentDescription(LocalizedStrings.get("idnow.platform.tick.success"));
    cardBorder = (IDnowIDCardBorder) view.findViewById(ResourceIds.cardBorder);
    close.setOnClickListener(this);
    primaryButton.setOnClickListener(this);
    // FlashLightListener receives this fragment as its constructor argument.
    flashLight.setFlashLightOnClick(new FlashLightListener(this));

    // Update card frame along with overlay
    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cardFrame.getLayoutParams();

    // The card frame is derived from the overlay's card: height minus 40dp, width plus 7dp, top
    // plus 20dp. At density 2 with a 900x560 card at top 300, that gives height 480, width 914 and
    // top margin 340.
    cardRect = computeCardRect();
    if (cardRect != null) {
      int MARGIN = IDnowCommonUtils.dpToPx(getContext(), 40);
      lp.height = (int) cardRect.height() - MARGIN;
      MARGIN = IDnowCommonUtils.dpToPx(getContext(), 7);
      lp.width = (int) cardRect.width() + MARGIN;
      MARGIN = IDnowCommonUtils.dpToPx(getContext(), 20);
      lp.topMargin = (int) cardRect.top + MARGIN;

      cardFrame.setLayoutParams(lp);
    }

    IDnowCommonUtils.setFont(getContext(), titleView, "regular");
    IDnowCommonUtils.setFont(getContext(), messageView, "regular");
    IDnowCommonUtils.setFont(getContext(), analyzingHeader, "regular");
    IDnowCommonUtils.setFont(getContext(), stepTextView, "regular");
    IDnowCommonUtils.setFont(getContext(), hologramText, "bold");

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Clears any view animation before the references below are dropped.
    animationView.clearAnimation();

    // The cast assumes the timeout timer wraps a CountdownTimerWrapper; cancelling its
    // CountDownTimer stops further ticks after the view is gone.
    if (countdownTimer.timer != null) {
      CountDownTimer timer = ((CountdownTimerWrapper) countdownTimer.timer).timer;
      if (timer != null) {
        timer.cancel();
      }
    }

    Analytics2.stopScreenTrace(Analytics2.screenName(sessionState, fragmentType));

    // Clearing view references makes later connection callbacks, delayed runnables and static
    // helpers see null and skip their work instead of touching a destroyed view.
    cardBorder = null;
    touchLayout.setOnTouchListener(null);
    touchLayout.removeCallbacks(null);
    touchLayout = null;
    loadingLayout = null;
    flashLight = null;
    cardFrame = null;
    hologramText = null;
    cardOverlay = null;
    hologramLayout = null;
    stepTextView = null;
    analyzingHeader = null;
    animationView = null;
    checkmarkView = null;
    loadingAnimation = null;
    contentLayout = null;
    primaryButton = null;
    messageView = null;
    titleView = null;
    progressBar = null;
    // Reset so the progress timer and step header start again if a new view is created.
    stepCycleStarted = false;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    IDnowActivity activity = (IDnowActivity) getActivity();
    if (activity != null) {
      activity.onTouch(view, motionEvent);
    }
    // Returning true consumes every touch, whether or not an activity is attached.
    return true;
  }

  @Override
  public void onClick(View view) {
    IDnowActivity activity = (IDnowActivity) getActivity();
    // Continue order: hide the fragment, hand the corners to the overlay, map them into frame
    // coordinates, set the back flag, then notify the listener and the activity.
    if (view.getId() == ResourceIds.primaryButton) {
      UiHelper.hideFragment(activity, ScanInstructionFragment.class);
      activity.overlayController.corners = corners;
      // The document lies in the card border: where the border shows it in the camera's frame is
      // the quad the side's steps read. The renderer stretches the frame over its view and
      // transforms that, so the border's screen corners go back through both.
      IDnowVideoRenderer preview = activity.cameraController.renderer;
      FrameData frame = SessionFrameHolder.getInstance().getCurrentPreviewFrame();
      Matrix toFrame = new Matrix();
      // The mapping is skipped, leaving both quad slots as they were, when corners or the frame is
      // missing, the renderer has zero size, or its matrix cannot be inverted.
      if (corners != null && frame != null && preview.getWidth() > 0 && preview.getHeight() > 0
          && preview.getMatrix().invert(toFrame)) {
        // The inverse view matrix undoes the renderer's transform, and the scale converts view
        // pixels to frame pixels. With an identity matrix, a 1080x1920 view and a 720x1280 frame,
        // both factors are 0.667, so corner (108, 384) maps to (72, 256).
        toFrame.postScale((float) frame.width / preview.getWidth(), (float) frame.height / preview.getHeight());
        Quad quad = Quad.fromCorners(corners);
        toFrame.mapPoints(quad.coords);
        // The back instruction writes resultHandler; every other state writes imageProcessor.
        if (sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION) {
          SessionFrameHolder.getInstance().resultHandler = quad;
        } else {
          SessionFrameHolder.getInstance().imageProcessor = quad;
        }
      }
      // The back flag is set before onClick is invoked on the continue listener.
      IDnowOrchestrator.getInstance().serviceController.continueListener.back = sessionState == SessionState.SHOW_BACK_OCR_INSTRUCTION;
      IDnowOrchestrator.getInstance().serviceController.continueListener.onClick(view);
      Analytics2.logEvent(Analytics2.continueEventName(sessionState));
      activity.onContinueClicked(sessionState);
    } else if (view.getId() == ResourceIds.closeButton) {
      // The close button opens the abort dialog and logs the close event for the current state.
      AbortDialogFragment.show(activity);
      Analytics2.logEvent(Analytics2.closeEventName(sessionState));
    }
  }

  /**
   * Method to display or hide card border.
   */
  public void setCardBorderVisible(boolean show) {
    // Does nothing once the view is destroyed; it only changes visibility when the border is not
    // already visible.
    if (cardBorder != null) {
      if (show) {
        if (cardBorder.getVisibility() != View.VISIBLE) {
          cardBorder.setVisibility(View.VISIBLE);
        }
      } else {
        cardBorder.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Method to draw card corners on screen.
   */
  public void drawCardCorners() {
    cardRect = computeCardRect();
    if (cardRect != null) {

      // Truncating the float rect to ints keeps the corners on whole pixels.
      int offsetY = (int) cardRect.top;
      int offsetX = (int) cardRect.left;
      int width = (int) cardRect.width();
      int height = (int) cardRect.height();

      // A top of zero or less is treated as no usable layout: corners and the border keep their
      // previous values.
      if (offsetY > 0) {
        int rightX = offsetX + width;
        int bottomY = offsetY + height;

        // Corner order is top-left, top-right, bottom-left, bottom-right. A rect at left 40, top
        // 500, width 1000 and height 630 gives (40,500), (1040,500), (40,1130), (1040,1130).
        corners = new Corners(offsetX, offsetY, rightX, offsetY, offsetX, bottomY, rightX, bottomY);

        FragmentActivity activity = getActivity();
        if (activity != null) {
          IDnowActivity nowActivity = (IDnowActivity) activity;
          nowActivity.overlayController.corners = corners;
        }

        cardBorder.drawCorners(offsetX, offsetY, rightX, offsetY, offsetX, bottomY, rightX, bottomY,
            ThemeColors.getColor(
                ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL),
            ThemeColors.getColor(
                ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL),
            ThemeColors.getColor(
                ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL),
            ThemeColors.getColor(
                ThemeColors.ThemeColor.IDCARD_BORDER_NORMAL));

      }
    }
  }

  /**
   * Method to adjust Card Overlay overlay.
   *
   * @param documentType type of document
   */
  public void adjustCardOverlay(DocumentType documentType) {
    // Only ID cards resize the overlay; other documents keep its current frame.
    if (IDnowCommonUtils.isIdCard(documentType)) {
      // Get screen ratio
      double density = IDnowCommonUtils.screenAspectRatio(getActivity());
      float widthFrac = 0.92f;
      float heightFrac = density > 1.8 ? 1.1f : 1.0f;
      float offset = 0.12f;
      cardOverlay.adjustFrame(widthFrac, heightFrac, offset);
    }
  }

  /**
   * Method to set Visibility of loading image.
   *
   * @param visible true if visible, else false
   */
  public void setLoadingVisible(boolean visible) {
    // The analyzing type keeps loading visible even when asked to hide it. The animation loads
    // only on the switch to visible, so repeated calls do not restart it.
    if (visible || fragmentType == 3) {
      if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
        loadingLayout.setVisibility(View.VISIBLE);
        UiHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawRes.animationLoading);
      }
    } else {
      loadingLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Method to start progress bar timer for fonts
   */
  public void startProgressTimer() {
    int timeout = SessionFrameHolder.getInstance().securityFeatureTimeout;
    int time;
    // A timeout of 0 falls back to 30 seconds.
    if (timeout == 0) {
      time = 30;
    } else {
      time = timeout;
    }
    // The bar's maximum is the seconds times ten, so 30 seconds gives 300 steps.
    int millis = (time * 1000) / 100;
    // 1. Set color of progress
    Drawable progressDrawable = ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1);
    int color = ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      progressDrawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
    } else {
      progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    // 2. Reset and start the timer thread
    progressBar.setMax(millis);
    progressBar.setProgress(0);
    // ProgressRunnable is given this fragment and the step count and runs on its own thread; the
    // bar is reset to 0 first.
    new Thread(new ProgressRunnable(this, millis)).start();
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Method to compute card rectangle.
   *
   * @return rectangle of card
   */
  public RectF computeCardRect() {
    // Null before onCreateView binds the overlay and after onDestroyView clears it. Otherwise the
    // overlay computes the rect from the display's width and height.
    if (cardOverlay != null) {
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      android.graphics.Point size = new android.graphics.Point();
      display.getSize(size);
      float width = size.x;
      float height = size.y;
      return cardOverlay.getCardRect(width, height);
    }
    return null;
  }

  /**
   * Set visibility of hologram image layout.
   */
  public void setHologramLayoutVisible(boolean visible) {
    if (visible) {
      // Only changes visibility when needed; hologramLayout must be bound.
      if (hologramLayout.getVisibility() != View.VISIBLE) {
        hologramLayout.setVisibility(View.VISIBLE);
      }
    } else {
      hologramLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows a step header, fades it out and then shows the next step.
   */
  public final void showStepHeader(String message) {
    // The header shows for 3 s, fades over 2 s and becomes GONE, then after another 3 s the
    // step-two texts appear and the popup message repeats. The cycle restarts every 6 s until
    // onDestroyView nulls stepTextView.
    if (stepTextView != null) {
      stepTextView.setText(message);
      stepTextView.setVisibility(View.VISIBLE);
      stepTextView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (stepTextView != null) {
            stepTextView.startAnimation(fadeOutAnimation);
            stepTextView.setVisibility(View.GONE);
            stepTextView.postDelayed(new Runnable() {
              @Override
              public void run() {
                showTexts(ScanInstructionFragment.this,
                    LocalizedStrings.get("idnow.platform.securityfeature.v5.title.step2"),
                    LocalizedStrings.get("idnow.platform.securityfeature.v5.message.step2"));
                showStepHeader(popupMessage);
              }
            }, 3000);
          }
        }
      }, 3000);
    }
  }

  /**
   * Only delegates to the Fragment implementation.
   */
  @Override
  public void unregisterForContextMenu(View view) {
    super.unregisterForContextMenu(view);
  }

}
