/*
 * Implements Tracker and FrameObserver without any native code. startTracking only sets a flag.
 * Each frame that processFrame passes to trackFrame yields the same fixed result from
 * createFakeResult, and that result goes to every listener with the frame's timestamp. The frame
 * size is reported as a constant 100 by 100. stateLock guards the busy flag around result
 * creation, and listenerLock is held while the listener list is walked.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.FrameObserver;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.util.Quad;

import java.util.ArrayList;
import java.util.List;

public class FakeTracker implements Tracker, FrameObserver {
    public List<ProcessingListener> listeners;
    public boolean started, busy;
    public ServiceDataManager dataSource;
    public long lastTimestamp;
    public final Object stateLock, listenerLock;

    public FakeTracker(ServiceDataManager dataSource) {
        listeners = new ArrayList<>();
        started = false;
        busy = false;
        this.dataSource = dataSource;
        stateLock = new Object();
        listenerLock = new Object();
    }

    @Override
    public void addListener(ProcessingListener listener) {
        // Adding a listener that is already in the list is ignored, so each listener is notified
        // at most once per frame.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void clearListeners() {

    }

    @Override
    public int getFrameWidth() {
        return 100;
    }

    @Override
    public int getFrameHeight() {
        return 100;
    }

    @Override
    public void setSessionState(SessionState state) {
    }

    @Override
    public boolean startTracking(FrameData image, Quad quad, int width, int height) {
        // The frame, quad and size arguments are ignored and success is always returned, so
        // isTracking turns true after the first call.
        started = true;
        // Start tracking
        return true;
    }

    public final void trackFrame(FrameData frame) {
        boolean canTrack;
        // The busy flag is claimed in one locked block and cleared in the next. A caller that
        // finds it already set returns without producing a result or notifying anyone.
        synchronized (stateLock) {
            if (!busy) {
                busy = true;
                canTrack = true;
            } else {
                canTrack = false;
            }
        }
        if (canTrack) {
            IDnowTrackingResult result;
            synchronized (stateLock) {
                result = createFakeResult();
                busy = false;
            }
            synchronized (listenerLock) {
                if (!result.successful()) {
                    dataSource.removeImage(lastTimestamp);
                }

                // Listeners get the plane frame's timestamp, not the lastTimestamp that
                // processFrame took from the image.
                for (int i = 0; i < listeners.size(); i++)
                    listeners.get(i).onTrackingResult(frame.timestamp, result);
            }
        }
    }

    @Override
    public boolean isTracking() {
        return started;
    }

    @Override
    public void stopTracking() {
        started = false;
    }

    @Override
    public void processFrame() {
        // Nothing happens before startTracking or after stopTracking. The image is fetched only to
        // check that one exists and to record its timestamp; the plane frame is what trackFrame
        // receives.
        if (started) {
            FrameData frame = dataSource.getPlane(false);
            FrameData image = dataSource.getImage(true);
            if (image != null) {
                lastTimestamp = image.timestamp;
                trackFrame(frame);
            }
        }
    }

    public final IDnowTrackingResult createFakeResult() {
        String log = "TRACKING generate " + System.currentTimeMillis();
        // The same array is passed as both h and h_inv, and being non-null it makes successful()
        // true. "LK" must match an IDnowTrackingResult.Algorithm constant.
        float[] matrix =
                {
                        10f, 100f, 100f,
                        10f, 10f, 100f,
                        100f, 10f, 100f
                };
        return new IDnowTrackingResult(matrix, matrix, "LK");
    }
}
