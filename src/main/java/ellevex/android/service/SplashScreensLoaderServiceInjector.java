/*
 * Hilt_SplashScreensLoaderService casts its component to this type to inject the service.
 */
package ellevex.android.service;

public interface SplashScreensLoaderServiceInjector {
    void inject(SplashScreensLoaderService splashScreensLoaderService);
}
