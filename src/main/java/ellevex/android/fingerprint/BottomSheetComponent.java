/*
 * Component contract that fills the injected fields of an EnableFingerprintFragment.
 */
package ellevex.android.fingerprint;

public interface BottomSheetComponent {
    void inject(EnableFingerprintFragment enableFingerprintFragment);
}
