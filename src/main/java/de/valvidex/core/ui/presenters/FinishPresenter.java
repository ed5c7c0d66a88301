package de.valvidex.core.ui.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.viewinterface.FinishView;

/**
 * Ends an ident that the session finished: the host's listener hears FINISHED, the session is
 * dropped and the ident screen closes.
 */
public class FinishPresenter {

    public final FinishView view;
    /**
     * The finish mode of the ident's settings, handed over by the ident screen.
     */
    public int finishMode;

    public FinishPresenter(FinishView view) {
        this.view = view;
    }

    public final void finish() {
        IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
        IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.FINISHED, "");
        instance.listener.onIdentResult(result);
        IDnowOrchestrator.instance = null;
        view.close();
    }
}
