/*
 * Static setters that each assign one dependency to a field of the messaging service, with no null
 * checks; the SettingsStore goes into reThinkPreferencesManager.
 */
package ellevex.android.systemservices.firebase;

import ellevex.android.core.firebase.FirebaseMessageListener;
import ellevex.android.core.integrations.Integration;
import ellevex.android.core.manager.SettingsStore;

public final class FirebaseMessagingServiceFieldInjector {
    public static void setSessionController(TipicoFirebaseMessagingService service, SettingsStore settingsStore) {
        service.reThinkPreferencesManager = settingsStore;
    }

    /**
     * The FirebaseMessageListener lands in serviceInterface.
     */
    public static void setFirebaseHelper(TipicoFirebaseMessagingService service, FirebaseMessageListener firebaseMessageListener) {
        service.serviceInterface = firebaseMessageListener;
    }

    /**
     * The Integration lands in systemServicesWrapper.
     */
    public static void setIntegrationsHub(TipicoFirebaseMessagingService service, Integration integration) {
        service.systemServicesWrapper = integration;
    }
}
