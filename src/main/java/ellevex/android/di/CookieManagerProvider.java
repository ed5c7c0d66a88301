package ellevex.android.di;

import android.webkit.CookieManager;

public final class CookieManagerProvider implements javax.inject.a {

    /**
     * Returns AppModule's getCookieManager value. It takes no arguments and is static.
     */
    public static CookieManager provide() {
        CookieManager cookieManager = AppModule.INSTANCE.getCookieManager();
        dagger.internal.c.d(cookieManager);
        return cookieManager;
    }
}
