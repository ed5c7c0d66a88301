/*
 * Wraps a native tracker reached through a handle that the constructor creates. startTracking
 * gives the native side a reference image and quad as its target. From then on, processFrame pulls
 * the latest plane and image from the ServiceDataManager, and trackFrame runs the native track
 * call on the plane. Each result goes to every registered listener with the frame's timestamp. A
 * failed result also removes the image stored under lastTimestamp, unless the session state is
 * FRONT_SECURITY_FEATURE. stateLock guards the active and busy flags and serialises the native
 * calls, and listenerLock guards the listener list.
 */
package de.valvidex.core.processing;

import androidx.annotation.Keep;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.FrameObserver;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.util.Quad;

import java.util.ArrayList;
import java.util.List;

public class IDnowTracker implements Runnable, Tracker, FrameObserver {
    public long nativeHandle;
    public List<ProcessingListener> listeners;
    public boolean trackingActive = false, trackingBusy = false;
    public ServiceDataManager dataSource;
    public long lastTimestamp;
    public int frameWidth, frameHeight;
    public Object stateLock, listenerLock;
    public SessionState sessionState;

    public IDnowTracker(ServiceDataManager dataSource) {
        this.dataSource = dataSource;
        listeners = new ArrayList<>();
        stateLock = new Object();
        listenerLock = new Object();
        // The handle is obtained once and passed to every later native call, so the constructor
        // must finish before startTracking or trackFrame is used.
        nativeHandle = newTracker();
    }

    @Override
    public void run() {

    }

    @Override
    public void addListener(ProcessingListener listener) {
        synchronized (listenerLock) {
            if (listeners != null) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void clearListeners() {
        synchronized (listenerLock) {
            // Setting the list to null, rather than emptying it, makes later addListener calls do
            // nothing and stops all notifications from trackFrame.
            listeners = null;
        }
    }

    @Override
    public int getFrameWidth() {
        return frameWidth;
    }

    @Override
    public int getFrameHeight() {
        return frameHeight;
    }

    @Override
    public boolean isTracking() {
        synchronized (stateLock) {
            return trackingActive;
        }
    }

    @Override
    public void stopTracking() {
        synchronized (stateLock) {
            trackingActive = false;
        }
    }

    @Override
    public void processFrame() {
        if (isTracking()) {
            FrameData frame = dataSource.getPlane(false);
            FrameData image = dataSource.getImage(true);
            if (image != null) {
                lastTimestamp = image.timestamp;
                trackFrame(frame);
            }
        }
    }

    @Override
    public boolean startTracking(FrameData image, Quad quad, int width, int height) {
        synchronized (stateLock) {
            // Camera rotation is passed as 0, and width and height are the target size given by
            // the caller. frameWidth, frameHeight and the active flag change only when the native
            // side accepts the target, so a refused target leaves the earlier flag and sizes
            // unchanged.
            boolean success = setTarget(nativeHandle, image.width, image.height, image.data, 0, quad.coords, width, height);
            if (success) {
                frameWidth = width;
                frameHeight = height;
                trackingActive = true;
            }
            return success;
        }
    }

    @Override
    public void setSessionState(SessionState state) {
        // Read in trackFrame to decide whether a failed result removes the stored image.
        sessionState = state;
    }

    public final void trackFrame(FrameData frame) {
        boolean canTrack;
        synchronized (stateLock) {
            // trackingBusy is claimed here and cleared in the next locked block together with the
            // native call. A caller that sees it set returns without tracking or notifying.
            if (!trackingBusy) {
                trackingBusy = true;
                canTrack = true;
            } else {
                canTrack = false;
            }
        }
        if (canTrack) {
            IDnowTrackingResult result;
            synchronized (stateLock) {
                result = track(this.nativeHandle, frame.width, frame.height, frame.data, 0);
                trackingBusy = false;
            }
            synchronized (listenerLock) {
                // In FRONT_SECURITY_FEATURE a failed track keeps the stored image. In any other
                // state, the image at lastTimestamp, recorded by processFrame, is dropped from the
                // data source.
                if(!result.successful() && sessionState != SessionState.FRONT_SECURITY_FEATURE) {
                    dataSource.removeImage(lastTimestamp);
                }
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++)
                        listeners.get(i).onTrackingResult(frame.timestamp, result);
                }
            }
        }
    }

    @Keep
    private native long newTracker();

    @Keep
    private native boolean setTarget(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation, float targetQuad[], int targetWidth, int targetHeight);

    @Keep
    private native IDnowTrackingResult track(long handle, int frameWidth, int frameHeight, byte[] frame, int cameraRotation);


}
