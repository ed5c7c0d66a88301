/*
 * The messaging service base class casts its component to this type to inject the service.
 */
package ellevex.android.systemservices.firebase;

public interface FirebaseMessagingServiceInjector {
    void inject(TipicoFirebaseMessagingService service);
}
