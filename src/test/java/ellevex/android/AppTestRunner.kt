package ellevex.android

import javax.inject.Named
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric's runner with the manifest's content providers installed before Application.onCreate,
 * as Android does: Firebase's init provider and the process-lifecycle initializer run at the app's start.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(
    testClass,
    defaultInjector().bind(
        AndroidSandbox.TestEnvironmentSpec::class.java,
        AndroidSandbox.TestEnvironmentSpec(ProviderInstallingEnvironment::class.java)
    ).build()
)

class ProviderInstallingEnvironment(
    @Named("runtimeSdk") runtimeSdk: Sdk,
    @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>,
    lifecyclePlugins: Array<TestEnvironmentLifecyclePlugin>
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins) {
    init {
        setInstallContentProviders(true)
    }
}

/** The app's start, as AppStartTest runs it: the Application, then MainActivity created, started and resumed. */
fun startApp(): ellevex.android.activities.MainActivity {
    val activity = org.robolectric.Robolectric.buildActivity(ellevex.android.activities.MainActivity::class.java).setup().get()
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    return activity
}

/** Runs the main looper until the condition holds; network answers arrive on other threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        org.junit.Assert.assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * Ends the identity SDK's session as a new process would start: the tests share one sandbox, whose statics outlive a test.
 */
fun endIdentSession() {
    de.valvidex.core.IDnowOrchestrator.getInstance().cleanUp()
    de.valvidex.core.IDnowOrchestrator.instance = null
    // the ident screen disconnects it in onDestroy, which a finished activity does not reach here
    de.valvidex.core.network.WebSocketClient.instance?.disconnect()
    de.valvidex.core.network.WebSocketClient.instance = null
    de.valvidex.core.util.UiSettings.instance = null
}
