/*
 * Component contract that fills the injected fields of a FingerprintDialogFragment.
 */
package ellevex.android.fingerprint;

public interface FragmentComponent {
    void inject(FingerprintDialogFragment fingerprintDialogFragment);
}
