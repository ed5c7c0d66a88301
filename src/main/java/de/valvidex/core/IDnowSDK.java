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
     * Starts the ident of the id through the orchestrator; its result reaches the listener.
     */
    public void startIdent(String identId, IDnowResultListener listener) {
        // The session of an earlier ident may have been dropped; the new one starts from the host.
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        orchestrator.activity = activity;
        orchestrator.startIdent(identId, listener);
    }
}
