package de.valvidex.core.crash

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.widget.Button
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowSDK
import de.valvidex.core.util.Analytics2
import de.valvidex.render.ResourceIds
import ellevex.android.AppTestRunner
import ellevex.android.activities.MainActivity
import ellevex.android.startApp
import org.acra.builder.ReportBuilder
import org.acra.config.CoreConfiguration
import org.acra.config.ReportingAdministrator
import org.acra.data.CrashReportData
import org.acra.sender.SendingConductor
import org.acra.util.BundleWrapper
import org.acra.util.IOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * A crash after the SDK is set up goes to ACRA, whose registered sender factory opens the crash
 * screen and whose sender, run by the scheduled job, logs the stack trace; the screen's button
 * restarts the app.
 */
@RunWith(AppTestRunner::class)
class CrashReportTest {

    @Test
    fun aCrashReachesTheSenderAndTheCrashScreenRestartsTheApp() {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        try {
            val host = startApp()
            IDnowSDK.getInstance().initialize(host, IDnowConfig.Builder.getInstance().build())

            Thread { throw IllegalStateException("crash during the ident") }.apply { start(); join() }

            val app = shadowOf(host.application)
            val crashScreen = app.nextStartedActivity
            assertEquals(IDnowCrashHandlingActivity::class.java.name, crashScreen.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, crashScreen.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

            // What the job service does when the system runs the job that ACRA scheduled.
            val job = (host.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
            val config = IOUtils.deserialize(CoreConfiguration::class.java, job.extras.getString("acraConfig"))
            SendingConductor(host.application, config!!).sendReports(false, BundleWrapper.wrap(job.extras))
            val sent = ShadowLog.getLogsForTag(Analytics2.TAG).map { it.msg }
            assertTrue(sent.toString(), sent.any {
                it.startsWith("Event Ident Start Failure: java.lang.IllegalStateException: crash during the ident")
            })

            val screen = Robolectric.buildActivity(IDnowCrashHandlingActivity::class.java, crashScreen).setup().get()
            app.clearNextStartedActivities()
            screen.findViewById<Button>(ResourceIds.restartButton).performClick()
            assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
            assertTrue(screen.isFinishing)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        }
    }
}

/** Keeps the test's process alive where ACRA would end the crashed app. */
class KeepsTestProcess : ReportingAdministrator {
    override fun shouldKillApplication(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder, crashReportData: CrashReportData?) = false
}
