/*
 * Hilt_BaseFragment casts its component to this type to inject a ChoiceDialogFragment.
 */
package ellevex.android.views;

public interface SimpleFragmentInjector {
    void inject(ChoiceDialogFragment choiceDialogFragment);
}
