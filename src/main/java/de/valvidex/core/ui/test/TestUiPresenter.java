package de.valvidex.core.ui.test;

import android.app.Activity;

/**
 * The test UI that the ident screen loads by name (TestUIPresenterImpl in this package) when
 * RenderConfig.testUiEnabled is set; it takes over the screen it is attached to.
 */
public interface TestUiPresenter {

    void attach(Activity activity);
}
