/*
 * Runnable that sets both OcrResultFragment action buttons, ghost and primary, to the single
 * enabled value captured when it was built.
 */
package de.valvidex.core.ui.main;

public class EnableStateRunnable implements Runnable {
    public final boolean enabled;
    public final OcrResultFragment owner;

    public EnableStateRunnable(OcrResultFragment owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        owner.ghostButton.setEnabled(this.enabled);
        owner.primaryButton.setEnabled(this.enabled);
    }
}
