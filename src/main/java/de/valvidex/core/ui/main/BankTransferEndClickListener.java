/*
 * Dialog button handler for the end of a bank transfer: it dismisses the dialog, then tells the
 * host activity to continue with SessionState.BANKTRANSFER_END, whichever button was pressed.
 */
package de.valvidex.core.ui.main;

import android.content.DialogInterface;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowActivity;

public class BankTransferEndClickListener implements DialogInterface.OnClickListener {

    public final IDnowActivity activity;

    public BankTransferEndClickListener(BankTransferFragment f, IDnowActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onContinueClicked(SessionState.BANKTRANSFER_END);
    }
}
