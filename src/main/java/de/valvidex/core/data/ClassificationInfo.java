package de.valvidex.core.data;

import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentOption;

import java.util.List;
import java.util.Map;

/**
 * A classification request and what the server answered: the capture it was made on, the
 * request's id, the classes with the first one's probability, and the documents offered instead.
 */
public class ClassificationInfo {
    public CaptureInfo capture;
    public int requestId;
    public List<ClassificationResponse.Classification> classifications;
    public double probability;
    public Map<String, DocumentOption> documentOptions;
}
