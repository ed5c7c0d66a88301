/*
 * Hilt_RelativeLayoutView casts its component to this type to inject a SplashView.
 */
package ellevex.android.views;

public interface ViewInjector {
    void inject(SplashView splashView);
}
