package de.valvidex.core.crash;

import android.content.Context;
import android.content.Intent;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Custom Acra sender to show our customer-facing dialogue when a crash occurred.
 * Then it reports the stack trace through the sender it returns.
 */
public class IDnowAcraCustomSender implements ReportSenderFactory
{
    @Override
    public ReportSender create(Context context, CoreConfiguration config)
    {
        // Show our dialogue, so the customer taps our button and the app restarts from scratch.
        Intent i = new Intent(context, IDnowCrashHandlingActivity.class);
        // The context here need not be an Activity, and starting an activity from a non-activity
        // context needs NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        // The dialogue starts first; the returned sender then forwards the stack trace to
        // analytics.
        return new IdentStartFailureSender();
    }
}
