/*
 * Hilt_SportFragment casts its component to this type to inject a RateDialogFragment.
 */
package ellevex.android.views;

public interface HiltFragmentInjector {
    void injectFragment(RateDialogFragment rateDialogFragment);
}
