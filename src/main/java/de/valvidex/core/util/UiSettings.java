package de.valvidex.core.util;

import de.valvidex.core.data.easyrs.UiHelper;

/**
 * Singleton holding the visual appearance settings of the UI.
 */
public class UiSettings {

  public static UiSettings instance;
  public static String tag;
  public Boolean enabled;
  public Integer primaryColor;
  public Integer secondaryColor;
  public Integer textColor;
  public Boolean fullScreen;
  public Boolean showLogo;
  public Integer opacity;
  public Integer fontSize;
  public Integer cornerRadius;
  public Boolean animationsEnabled;
  public Boolean soundEnabled;
  public Boolean vibrationEnabled;
  public int theme;
  public Boolean darkMode;
  public Boolean showHeader;
  public Boolean showFooter;
  /**
   * The ident's behaviour: whether the intro shows first, how the abort screen and the capture and
   * liveness steps behave, and the delays and timeouts in ms (null: the screen's default).
   */
  public boolean showIntro = true;
  public Integer backgroundTimeout;
  public boolean abortDialogLocked;
  public boolean lockAbortScreen;
  public boolean abortReasonsEnabled;
  public boolean ocrInCaptureScreen;
  public Integer livenessDelay;
  public Integer livenessTransitionDelay;
  public Integer livenessMessageDelay;
  public Integer ratingDelay;
  public boolean idVerificationEnabled;
  public boolean torchDisabled;
  public boolean torchOn;
  public int finishMode;
  public boolean faceOverlayEnabled;
  public String documentNumber;
  public boolean flag12;
  public boolean flag15;
  public boolean manualOcr;
  public int ocrVersion;
  public boolean progressTimerEnabled;
  public boolean playgroundUi;
  public boolean showPrivacyConsent;
  public boolean skipLocalProcessing;
  public boolean useStoredImages;

  /**
   * Created lazily under the class lock. Fields left unset stay null, and the getters below supply
   * defaults.
   */
  public static UiSettings getInstance() {
    synchronized (UiSettings.class) {
      if (UiHelper.isNull(instance)) {
        instance = new UiSettings();
      }
    }
    return instance;
  }

  public Integer getCornerRadius() {
    // 25 when unset; applyCornerRadius treats it as dp.
    return cornerRadius == null ? 25 : cornerRadius;
  }

  public Integer getOpacity() {
    // 70 when unset.
    return opacity == null ? 70 : opacity;
  }
}
