/*
 * Receives the outcome of one document upload and drives batch completion on the orchestrator. A
 * success hands the response body and font type on and counts the file, while a failure finishes
 * the upload straight away.
 */
package de.valvidex.core;

import java.util.List;

import okhttp3.ResponseBody;

public class DocumentUploadCallback extends IDnowOrchestrator.IdentCallback {

    public final IDnowOrchestrator orchestrator;
    public final String fontType;
    public final List files;

    public DocumentUploadCallback(IDnowOrchestrator orchestrator, String fontType, List files) {
        orchestrator.super();
        this.orchestrator = orchestrator;
        this.fontType     = fontType;
        this.files        = files;
    }

    @Override
    public void onSuccess(Object upload) {
        ResponseBody successText = (ResponseBody) upload;

        orchestrator.handleUploadResponse(successText, fontType);
        // The count lives on the orchestrator, so every callback of one batch shares it, and
        // IdentStartCallback resets it to zero before each start.
        orchestrator.uploadedFileCount++;
        // finish once every file has been uploaded
        if (files.size() == orchestrator.uploadedFileCount) {
            orchestrator.finishUpload();
        }
    }

    @Override
    public void onFailure(String failureText) {
        orchestrator.finishUpload();
    }
}
