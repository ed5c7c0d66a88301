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
