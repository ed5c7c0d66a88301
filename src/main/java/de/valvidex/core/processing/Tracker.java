/*
 * Contract shared by IDnowTracker and FakeTracker. A target is set with startTracking, listeners
 * receive results, and stopTracking ends tracking until the next start.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.util.Quad;

public interface Tracker {

    void addListener(ProcessingListener listener);
    void clearListeners();
    int getFrameWidth();
    int getFrameHeight();
    boolean startTracking(FrameData image, Quad quad, int width, int height);
    boolean isTracking();
    void stopTracking();
    void setSessionState(SessionState state);
}
