/*
 * Callbacks that AppLifecycleObserver calls when the process changes visibility.
 */
package ellevex.android.app

interface LifecycleListener {
    fun onForeground()
    fun onBackground()
}
