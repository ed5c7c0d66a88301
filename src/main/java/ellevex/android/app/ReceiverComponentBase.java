package ellevex.android.app;

import ellevex.android.receiver.ChooserReceiverInjector;

public abstract class ReceiverComponentBase implements dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, ApplicationInjector, ChooserReceiverInjector {
}
