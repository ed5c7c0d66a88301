package de.valvidex.core.processing;

/**
 * Receives each tracking result with the timestamp of the frame it was computed on.
 */
public interface ProcessingListener {
    void onTrackingResult(long timestamp, IDnowTrackingResult result);
}
