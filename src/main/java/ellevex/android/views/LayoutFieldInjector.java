/*
 * Static setters that store a CrashReporter in a SplashView's crashlyticsManager field and an
 * UpgradeManager in its upgradeManager field, without checks.
 */
package ellevex.android.views;

import ellevex.android.manager.crashlytics.CrashReporter;
import ellevex.android.manager.upgrade.UpgradeManager;

public final class LayoutFieldInjector {
    public static void setConfigManager(SplashView splashView, CrashReporter crashReporter) {
        splashView.crashlyticsManager = crashReporter;
    }

    public static void setProductManager(SplashView splashView, UpgradeManager upgradeManager) {
        splashView.upgradeManager = upgradeManager;
    }
}
