/*
 * Abstract Hilt service component type that also implements the SplashScreensLoaderServiceInjector
 * and FirebaseMessagingServiceInjector contracts.
 */
package ellevex.android.app;

import ellevex.android.service.SplashScreensLoaderServiceInjector;
import ellevex.android.systemservices.firebase.FirebaseMessagingServiceInjector;

public abstract class ServiceComponentBase implements dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent, SplashScreensLoaderServiceInjector, FirebaseMessagingServiceInjector {
}
