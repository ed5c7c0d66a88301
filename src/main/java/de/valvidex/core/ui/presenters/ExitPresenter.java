/*
 * Ends or restarts the identification flow when the user leaves it. exitSdk either resets the
 * activity's views and restarts its ident presenter, or stops the session, reports a FINISHED
 * result to the listener and closes the activity.
 */
package de.valvidex.core.ui.presenters;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.IDnowActivity.ActivityExitView;
import de.valvidex.core.ui.viewinterface.ExitView;

/**
 * ExitPresenter
 */
public class ExitPresenter {

    public boolean confirmed;
    public ExitView view;


    public ExitPresenter(ExitView view) {
        this.view = view;
    }


    /**
     * Requires view to be an ActivityExitView, or the cast throws. confirmed defaults to false, so
     * unless it has been set the session ends rather than restarts.
     */
    public final void exitSdk() {
        ActivityExitView exitView = (ActivityExitView) view;
        if (confirmed) {
            IDnowActivity.resetViews(exitView.activity);
            exitView.activity.identPresenter.reset();
            exitView.activity.identPresenter.start();
        } else {
            IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
            IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.FINISHED, "");
            instance.stopSession();
            instance.listener.onIdentResult(result);
            // The singleton is dropped only after the listener has received the result.
            IDnowOrchestrator.instance = null;
            exitView.activity.finish();
        }
    }
}
