/*
 * Watches process lifecycle events and forwards background and foreground changes to an optional
 * LifecycleListener. On a return to the foreground it also tells the ReThink JS bridge.
 */
package ellevex.android.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ellevex.android.manager.rethink.ReThinkJsBridge
import ellevex.android.utils.AndroidUtils

class AppLifecycleObserver(private val reThinkJSEmitter: ReThinkJsBridge) : LifecycleObserver {
    /**
     * The first ON_START is the app launch. It only clears this flag, so the bridge and the
     * listener hear about foreground only on later starts.
     */
    private var isInitialStart: Boolean = true
    private var listener: LifecycleListener? = null

    private fun notifyJsReturnedFromBackground() {
        reThinkJSEmitter.jsReturnedFromBackground()
    }

    fun setListener(listener: LifecycleListener?) {
        this.listener = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        listener?.onBackground()
        AndroidUtils.logMessage("BACKGROUND", 0)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        if (!isInitialStart) {
            notifyJsReturnedFromBackground()
            listener?.onForeground()
            AndroidUtils.logMessage("FOREGROUND", 0)
        } else {
            isInitialStart = false
        }
    }
}
