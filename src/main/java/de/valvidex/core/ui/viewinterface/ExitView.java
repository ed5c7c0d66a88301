package de.valvidex.core.ui.viewinterface;

/**
 * The screen that the exit presenter (ExitPresenter) works on; the ident screen hands in its own.
 */
public interface ExitView {
}
