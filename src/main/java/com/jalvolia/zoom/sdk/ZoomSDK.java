package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The face SDK's entry: its customizations and its initialization. Initialization needs the
 * maker's licence check, which no key made here passes, so the callback always hears false.
 */
public final class ZoomSDK {
    /** The customization the screens are styled with. */
    public static ZoomCustomization currentCustomization = new ZoomCustomization();
    /** Takes the colors and images of currentCustomization over while it is set. */
    public static ZoomCustomization overrideCustomization = null;
    /** The customization for sessions in low light. */
    public static ZoomCustomization lowLightCustomization = null;
    public static boolean useWhiteBackgrounds = false;

    /** Hears whether the SDK initialized. */
    public interface InitializeCallback {
        void onCompletion(boolean successful);
    }

    private ZoomSDK() {
    }

    public static void initialize(Context context, String deviceLicenseKeyIdentifier, String faceMapEncryptionKey, InitializeCallback callback) {
        initializeWithLicense(context, null, deviceLicenseKeyIdentifier, faceMapEncryptionKey, callback);
    }

    /**
     * The licence of the device key is checked by the maker; no check is reachable from here and
     * no key is valid without it, so the SDK stays uninitialized and the callback hears false on
     * the main thread.
     */
    public static void initializeWithLicense(Context context, String licenseText, String deviceLicenseKeyIdentifier, String faceMapEncryptionKey, final InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompletion(false);
            }
        });
    }

    public static void setCustomization(ZoomCustomization customization) {
        currentCustomization = customization;
    }

    public static void setLowLightCustomization(ZoomCustomization customization) {
        lowLightCustomization = customization;
    }

    public static boolean hasOverrideCustomization() {
        return overrideCustomization != null;
    }
}
