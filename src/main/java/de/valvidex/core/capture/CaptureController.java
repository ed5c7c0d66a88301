/*
 * Connects the camera back end, the preview view and the output stores. The constructor reads the
 * real screen size and rotation into a shared CaptureCallback and builds the back end through
 * CameraCapture.create. It also registers a surface listener that starts capture with the back
 * camera once the texture exists. Frames return through submitFrames, which either records them
 * into SessionFrameHolder slots via storeFrames or hands them to the frame sink when an override,
 * or stillness plus focus, allows it. onSensorChanged turns three-axis sensor readings into the
 * stable flag used there.
 */
package de.valvidex.core.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.TextureView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.BitmapHolder;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.ServiceDataManager;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.util.EnvironmentSetup;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.RenderConfig;

public class CaptureController implements SensorEventListener, CameraCapture.Listener {

    public static final String TAG = CaptureController.class.getSimpleName();
    public IDnowVideoRenderer renderer;
    public TextureView.SurfaceTextureListener surfaceListener;
    /**
     * Absolute axis values of the previous reading, compared against the next one.
     */
    public float lastX = 0.0f;
    public float lastY = 0.0f;
    public float lastZ = 0.0f;
    /**
     * A Euclidean change between readings below this counts as still.
     */
    public double shakeThreshold = 0.3;
    /**
     * Time in ms at which the current still period began, or -1 while moving.
     */
    public long stillSince = -1;
    /**
     * Lets every frame through the gate in submitFrames, regardless of stability.
     */
    public boolean forced = false;
    public boolean stable = false;
    public ServiceDataManager frameSink;

    /**
     * Guards the paired sink and holder updates in submitFrames.
     */
    public final Object lock;

    public boolean recording;
    public CaptureCallback state;
    public SensorManager sensorManager;
    public SessionState sessionState;
    public CameraCapture capture;
    public Callback2 callback;
    public EnvironmentSetup stabilizerA;
    public EnvironmentSetup stabilizerB;
    /**
     * When set, sensor readings are ignored so stable keeps its last value, and the focus part of
     * the submitFrames gate counts as met.
     */
    public boolean locked;
    /**
     * Cleared while a user feedback is on the screen: no frame reaches the frame sink then.
     */
    public boolean enabled = true;

    /**
     * The controller registers itself as the back end's listener, which is how Camera1Capture's
     * frames reach submitFrames.
     */
    public CaptureController(Activity activity, IDnowVideoRenderer renderer, ServiceDataManager frameSink) {
        this.frameSink = frameSink;
        this.renderer = renderer;
        this.lock = new Object();

        state = new CaptureCallback();
        stabilizerA = new EnvironmentSetup();
        stabilizerA.init();
        stabilizerA.start();
        stabilizerB  = new EnvironmentSetup();
        stabilizerB.init();
        stabilizerB.start();

        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        state.screenWidth = point.x;
        state.screenHeight = point.y;
        state.displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        capture = CameraCapture.create();
        capture.setListener(this);
        capture.attachRenderer(renderer);

        createSurfaceListener();
        renderer.setSurfaceTextureListener(surfaceListener);
    }

    public void close() {
        String msg = "close camera " + state.cameraFacing;
        capture.stop();
    }

    /**
     * Files frames by sessionState ordinal. Ordinals 2 and 9 get the plane plus a frame and JPEG
     * in their own slots, 17 gets a frame and JPEG only, and others use the default slots.
     * sessionState and callback must be set before recording frames arrive. With null data only
     * the plane is stored, and onCaptured is not called.
     */
    public final void storeFrames(FrameData data, FrameData preview) {
        // The ordinal of the session state selects the slot the results are stored in
        SessionFrameHolder holder = SessionFrameHolder.getInstance();
        switch (sessionState.ordinal()) {
            case 2:
                holder.primaryPlane = preview;
                break;
            case 9:
                holder.secondaryPlane = preview;
                break;
            default:
                break;
        }
        ImageConverter converter = new ImageConverter(IDnowOrchestrator.context);
        if (data != null) {
            final int width = data.width;
            final int height = data.height;
            BitmapHolder bitmap = converter.yuvToBitmap(data.data, width, height);

            SessionFrameHolder frameHolder = SessionFrameHolder.getInstance();
            switch (sessionState.ordinal()) {
                case 2:
                    frameHolder.primaryFrame = frameHolder.documentFrame = data;
                    break;
                case 9:
                    frameHolder.secondaryFrame = frameHolder.videoFrame = data;
                    break;
                case 17:
                    frameHolder.tertiaryFrame = data;
                    break;
                default:
                    frameHolder.defaultFrame = data;
                    break;
            }

            // Bitmap conversion and JPEG compression run on the calling thread, which for
            // Camera1Capture is its processing thread.
            byte[] image = converter.compressToJpeg(bitmap, UiSettings.getInstance().getOpacity());
            SessionFrameHolder imageHolder = SessionFrameHolder.getInstance();
            switch (sessionState.ordinal()) {
                case 2:
                    imageHolder.primaryImage = image;
                    break;
                case 9:
                    imageHolder.secondaryImage = image;
                    break;
                case 17:
                    imageHolder.tertiaryImage = image;
                    break;
                default:
                    imageHolder.defaultImage = image;
                    break;
            }

            callback.onCaptured();
        }
    }

    /**
     * Starts capture at once if the texture exists, otherwise relies on the surface listener. The
     * preview size is reset to the screen size, which start2 uses as the upper bound and then
     * overwrites with the size it chose.
     */
    public void open(boolean recording) {
        this.recording = recording;
        if (renderer.isAvailable()) {
            state.previewWidth = state.screenWidth;
            state.previewHeight = state.screenHeight;

            try {
                capture.start2(renderer.getSurfaceTexture(), state, recording);
            } catch (Exception e) {
                // A failed start, such as no camera of the wanted facing, is retried once after
                // 700 ms; a second failure is only printed.
                try { Thread.sleep(700); } catch (InterruptedException ignored) {}
                // retry to open the camera
                try {
                    capture.start2(renderer.getSurfaceTexture(), state, recording);
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                    String msg = "Camera open error: "+retryError.getMessage();
                }
            }
        } else {
            renderer.setSurfaceTextureListener(surfaceListener);
        }
        renderer.requestLayout();
    }

    public final void createSurfaceListener() {
        surfaceListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                String msg = "onSurfaceTextureAvailable width: "+width+"Height: "+height;

                state.surfaceWidth = width;
                state.surfaceHeight = height;
                state.previewWidth = state.screenWidth;
                state.previewHeight = state.screenHeight;
                // Every start from this listener uses the back camera "0", whatever cameraFacing
                // held before.
                state.cameraFacing = "0";

                capture.start2(surface, state, recording);
                // start2 has replaced previewWidth and previewHeight with the size the camera
                // chose, which the renderer then uses for layout.
                int previewWidth = state.previewWidth;
                int previewHeight = state.previewHeight;
                if (previewWidth < 0 || previewHeight < 0) {
                    throw new IllegalArgumentException("Size cannot be negative.");
                }
                renderer.videoWidth = previewWidth;
                renderer.videoHeight = previewHeight;
                renderer.requestLayout();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
    }

    /**
     * While recording on newer Android, every frame goes to storeFrames. Otherwise a frame reaches
     * frameSink only if RenderConfig.enabled is set, the front camera "1" is used, forced is set,
     * or the device is still and focus is locked or ready. All other frames are dropped, and so is
     * every frame while the controller is disabled.
     */
    public void submitFrames(FrameData image, FrameData plane)  {
        if (!enabled) {
            return;
        }
        if (recording && !IDnowCommonUtils.isOldAndroid()) {
            storeFrames(image, plane);
        } else if (RenderConfig.enabled || state.cameraFacing.equals("1") || forced || (stable && (locked || capture.isFocusReady()))) {
            // The two sink stores and the holder fields are updated as one step with respect to
            // other code holding lock; dispatchAll runs after the lock is released.
            synchronized (lock) {
                frameSink.storeImage(image);
                frameSink.storePlane(plane);
                SessionFrameHolder holder = SessionFrameHolder.getInstance();
                holder.previewFrame = holder.overlayFrame = image;
                holder.croppedFrame = plane;
            }
            frameSink.dispatchAll();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While locked, readings are ignored, so stable and the last values stay as they were.
        if (this.locked) return;
        float x_accel = event.values[0];
        float y_accel = event.values[1];
        float z_accel = event.values[2];

        float thresh = 0;

        // thresh is 0, so these lines only take absolute values.
        x_accel = Math.abs(x_accel - thresh);
        y_accel = Math.abs(y_accel - thresh);
        z_accel = Math.abs(z_accel - thresh);

        double dist = Math.sqrt(Math.pow(x_accel - lastX, 2) + Math.pow(y_accel - lastY, 2) + Math.pow(z_accel - lastZ, 2));
        long now = System.currentTimeMillis();
        // Still readings at 0, 40 and 60 ms give stable false, false, then true, since 60 > 50.
        // Any reading that moves 0.3 or more resets stillSince and clears stable.
        if (dist < shakeThreshold) {
            if (stillSince == -1) {
                stillSince = now;
                stable = false;
            } else {
                if (now - stillSince > 50) {
                    stable = true;
                } else {
                    stable = false;
                }
            }
        } else {
            stillSince = -1;
            stable = false;
        }

        lastX = x_accel;
        lastY = y_accel;
        lastZ = z_accel;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Called by storeFrames after a recorded frame and its JPEG are stored.
     */
    public interface Callback2 {
        void onCaptured();
    }
}
