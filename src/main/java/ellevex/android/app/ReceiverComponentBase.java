package ellevex.android.app;

import ellevex.android.receiver.ChooserReceiverInjector;

public abstract class ReceiverComponentBase implements dagger.hilt.android.internal.managers.b.b_2, dagger.hilt.android.internal.managers.h.a, dagger.hilt.internal.a, ApplicationInjector, ChooserReceiverInjector {
}
