package de.valvidex.core.ui.test;

import android.app.Activity;

import de.valvidex.core.util.Analytics2;

/**
 * The test UI's presenter, which the ident screen loads by this name when RenderConfig.testUiEnabled
 * is set: it keeps the screen it is attached to and logs that the test UI shows on it.
 */
public class TestUIPresenterImpl implements TestUiPresenter {

    public Activity activity;

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
        Analytics2.logMessage("Test UI shown on " + activity.getClass().getSimpleName());
    }
}
