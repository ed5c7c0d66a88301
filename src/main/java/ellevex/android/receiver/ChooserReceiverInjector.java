/*
 * Hilt_ChooserReceiver casts its component to this type to inject a receiver.
 */
package ellevex.android.receiver;

public interface ChooserReceiverInjector {
    void inject(ChooserReceiver chooserReceiver);
}
