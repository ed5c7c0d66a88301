/*
 * Static setters that each write one injected dependency into a field of a
 * SplashScreensLoaderService. They do no checks, so a null argument leaves the field null.
 */
package ellevex.android.service;

import ellevex.android.manager.crashlytics.CrashReporter;
import ellevex.android.manager.splash.SplashScreenManager;
import ellevex.android.core.integrations.Integration;
import ellevex.android.tracking.TrackingManager;
import ellevex.android.utils.PreferenceStore;

public final class SplashScreensLoaderServiceFieldInjector {
    public static void setTracker(SplashScreensLoaderService splashScreensLoaderService, TrackingManager trackingManager) {
        splashScreensLoaderService.analyticsEvents = trackingManager;
    }

    /**
     * The CrashReporter is stored in crashlyticsManager.
     */
    public static void setConfigManager(SplashScreensLoaderService splashScreensLoaderService, CrashReporter crashReporter) {
        splashScreensLoaderService.crashlyticsManager = crashReporter;
    }

    /**
     * The PreferenceStore is stored in storageHelper.
     */
    public static void setAppUtils(SplashScreensLoaderService splashScreensLoaderService, PreferenceStore preferenceStore) {
        splashScreensLoaderService.storageHelper = preferenceStore;
    }

    /**
     * The SplashScreenManager is stored in downloadManager.
     */
    public static void setPushManager(SplashScreensLoaderService splashScreensLoaderService, SplashScreenManager splashScreenManager) {
        splashScreensLoaderService.downloadManager = splashScreenManager;
    }

    public static void setIntegrationsHub(SplashScreensLoaderService splashScreensLoaderService, Integration integration) {
        splashScreensLoaderService.integrations = integration;
    }
}
