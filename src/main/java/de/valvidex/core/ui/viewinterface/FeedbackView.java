package de.valvidex.core.ui.viewinterface;

/**
 * The screen that the feedback messages' presenter (MessagePresenter) works on; the ident screen hands in its own.
 */
public interface FeedbackView {
}
