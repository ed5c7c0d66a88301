package de.valvidex.core.data;

import de.valvidex.ai.websocket.OcrResult;

import java.util.List;

/**
 * The fields read from the document in the last OCR answer.
 */
public class OcrResultHolder {
    public List<OcrResult> results;
}
