package de.valvidex.core.ui;

import de.valvidex.core.util.IDnowCommonUtils;

/**
 * Handed to each PdfSaveTask of the e-signing approval phrases: the task counts its saved PDF on
 * this ident screen and moves it on to the next state once the signing documents are stored.
 */
public class SigningDocumentCallback implements IDnowCommonUtils.LoadCallback {

    public final IDnowActivity activity;

    public SigningDocumentCallback(IDnowActivity activity) {
        this.activity = activity;
    }
}
