/*
 * Hilt application entry point that starts Emarsys and registers the lifecycle observer.
 */
package ellevex.android.app

import androidx.lifecycle.ProcessLifecycleOwner
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import ellevex.android.manager.emarsys.EmarsysManager

@HiltAndroidApp
class ElleVexApplication : Hilt_ElleVexApplication() {

    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    @Inject
    lateinit var emarsysManager: EmarsysManager

    override fun onCreate() {
        // Hilt injects the @Inject fields during super.onCreate, so both fields can be used only
        // after this call.
        super.onCreate()
        emarsysManager.emarsysInit()
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
    }
}
