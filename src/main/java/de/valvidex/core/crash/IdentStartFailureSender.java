package de.valvidex.core.crash;

import android.content.Context;

import de.valvidex.core.util.Analytics2;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Custom sender that reports the crash stack trace as an ident start failure.
 */
public class IdentStartFailureSender implements ReportSender
{
    /**
     * Every crash is logged under the same event name, with only the stack trace as its value.
     */
    @Override
    public void send(Context context, CrashReportData errorContent)
    {
        // Report the stack trace
        Analytics2.logEvent("Ident Start Failure", errorContent.getString(ReportField.STACK_TRACE));
    }
}
