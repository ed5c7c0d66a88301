package de.valvidex.core.ui.viewinterface;

/**
 * The screen that the background timeout's owner (TimeoutOwner) works on; the ident screen hands in its own.
 */
public interface TimeoutView {
}
