/*
 * Sets the signing screen's continue button when run: it is enabled only if the owner's
 * firstChecked and secondChecked and the passed enabled flag are all true.
 */
package de.valvidex.core.ui.main;

public class ButtonEnableRunnable implements Runnable {

   public final SigningDataFragment owner;
   public final boolean enabled;

   public ButtonEnableRunnable(SigningDataFragment signingDataFragment, boolean enabled) {
      owner = signingDataFragment;
      this.enabled = enabled;
   }

   @Override
   public void run() {
      owner.continueButton.setEnabled(owner.firstChecked && owner.secondChecked && enabled);
   }
}
