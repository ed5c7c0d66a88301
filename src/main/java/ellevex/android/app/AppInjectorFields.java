/*
 * Static setters that write dependencies straight into ElleVexApplication's fields, so an injector
 * can fill them without constructors.
 */
package ellevex.android.app;

import ellevex.android.manager.emarsys.EmarsysManager;

public final class AppInjectorFields {
    public static void setAppLifecycleObserver(ElleVexApplication injectee, AppLifecycleObserver appLifecycleObserver) {
        injectee.appLifecycleObserver = appLifecycleObserver;
    }

    /**
     * Despite its name, this assigns the manager field and registers no listener.
     */
    public static void setSessionListener(ElleVexApplication elleVexApplication, EmarsysManager emarsysManager) {
        elleVexApplication.emarsysManager = emarsysManager;
    }
}
