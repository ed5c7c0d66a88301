package ellevex.android.di;

import android.webkit.CookieManager;

public final class CookieManagerProvider {

    /**
     * Returns AppModule's provideCookieManager value. It takes no arguments and is static.
     */
    public static CookieManager provide() {
        CookieManager cookieManager = AppModule.PreferencesProvider.provideCookieManager();
        dagger.internal.Preconditions.checkNotNullFromProvides(cookieManager);
        return cookieManager;
    }
}
