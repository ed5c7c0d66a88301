package de.valvidex.core.ui.viewinterface;

/**
 * The screen that the finish presenter works on; the ident screen hands in its own.
 */
public interface FinishView {

    /**
     * Closes the screen once the host has the result.
     */
    void close();
}
