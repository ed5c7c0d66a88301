package de.valvidex.core.data;

/**
 * Works on the newest frames each time the frame store has stored some.
 */
public interface FrameObserver {
    void processFrame();
}
