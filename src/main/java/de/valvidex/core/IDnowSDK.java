package de.valvidex.core;

import android.app.Activity;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

import de.valvidex.core.crash.IDnowAcraCustomSender;

/**
 * The host's entry to the auto ident: initialize with the host activity and a config, then
 * startIdent with an ident id; the outcome comes back through the IDnowResultListener.
 */
public class IDnowSDK {

    public interface IDnowResultListener {
        void onIdentResult(IDnowResult result);
    }

    private static IDnowSDK instance;

    private Activity activity;
    private IDnowConfig config;

    public static synchronized IDnowSDK getInstance() {
        if (instance == null) {
            instance = new IDnowSDK();
        }
        return instance;
    }

    public void initialize(Activity activity, IDnowConfig config) {
        this.activity = activity;
        this.config = config;
        IDnowOrchestrator.config = config;
        IDnowOrchestrator.getInstance().activity = activity;
        if (activity != null) {
            IDnowOrchestrator.context = activity.getApplicationContext();
            // A crash from here on reaches the SDK's sender, which shows the crash screen.
            ACRA.init(activity.getApplication(), new CoreConfigurationBuilder(activity)
                    .setReportSenderFactoryClasses(IDnowAcraCustomSender.class));
        }
    }

    /**
     * The ident itself (the orchestrator and the screens of de.valvidex.core.ui) is not part of
     * this build, so the ident can't start: the listener gets the failure that a failed ident
     * start reports.
     */
    public void startIdent(String identId, IDnowResultListener listener) {
        listener.onIdentResult(new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, "Ident start failure"));
    }
}
