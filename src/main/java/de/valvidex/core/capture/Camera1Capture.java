/*
 * Drives a legacy android.hardware.Camera. start2 finds the camera whose facing matches
 * settings.cameraFacing and sets its display orientation, preview size, picture size and YV12
 * format. It writes the chosen values back into the shared CaptureCallback and starts preview with
 * this object as the preview callback. Each preview buffer is posted to a background HandlerThread
 * as a FrameTask, with at most three in flight. The task rotates the buffer by the sensor
 * orientation and passes it to the listener's submitFrames. stop ends preview, drains that thread
 * and releases the camera; the focus calls need a camera opened by start2.
 */
package de.valvidex.core.capture;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.ImageConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Camera1Capture extends CameraCapture implements Camera.PreviewCallback {

    public static final String TAG = Camera1Capture.class.getSimpleName();
    /**
     * Set by start2 and released by stop; focusOnTouch dereferences it without a null check, so it
     * may only be called after start2.
     */
    public Camera camera;
    public SurfaceTexture previewTexture;
    /**
     * Set true as the last step of start2 and false in stop; isPreviewing reports it.
     */
    public boolean previewing = false;
    /**
     * Created in start2 and nulled in stop together with handler, which onPreviewFrame checks so
     * that frames are dropped while no thread exists.
     */
    public HandlerThread processingThread;
    public Handler handler;
    /**
     * The CaptureCallback passed to start2, shared with the caller that filled it; FrameTask and
     * the autofocus callback read it.
     */
    public CaptureCallback settings;
    /**
     * Counts FrameTasks posted but not yet finished. It is raised on the camera callback thread
     * and lowered on the processing thread, hence atomic.
     */
    public AtomicInteger pendingFrames;

    @Override
    public void start2(SurfaceTexture texture, CaptureCallback settings, boolean recording) {
        this.previewTexture = texture;

        int degrees = 0;
        int numCameras = Camera.getNumberOfCameras();
        int i;
        for (i = 0; i < numCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // A facing of "0" selects the back camera; "1" or any other value selects the front
            // one. The loop leaves i at the first match, or at numCameras if none matched.
            if (info.facing == (settings.cameraFacing.equals("1") || !settings.cameraFacing.equals("0") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                degrees = info.orientation;
                String orientationMsg = "Orientation: "+degrees;
                break;
            }
        }
        // With no camera of the wanted facing the RuntimeException propagates, and
        // CaptureController.open retries once after 700 ms.
        if (i == numCameras) {
            throw new RuntimeException("Did not find a matching camera");
        }

        String msg = "Width: "+settings.previewWidth+"Height: "+settings.previewHeight;

        // YV12 is forced and also recorded in settings; the format check below rejects it if the
        // camera does not list it.
        int format = settings.previewFormat = ImageFormat.YV12;

        this.camera = Camera.open(i);

        final int displayRotation = settings.displayRotation;
        int degrees2 = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees2 = 90;
                break;
            case Surface.ROTATION_180:
                degrees2 = 180;
                break;
            case Surface.ROTATION_270:
                degrees2 = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees2 = 0;
                break;
        }
        // Front camera with orientation 270 on a display rotated 90 gives (270+90)%360 = 0,
        // mirrored to (360-0)%360 = 0. A back camera with orientation 90 at rotation 0 gives
        // (90-0+360)%360 = 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees2) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees2 + 360) % 360;
        }
        camera.setDisplayOrientation(result);

        // FrameTask rotates every frame by this value, so it is stored before preview frames
        // start.
        settings.sensorOrientation = degrees;

        int tmpWidth;
        int tmpHeight;
        int rotatedTextureWidth = settings.previewWidth;
        int rotatedTextureHeight = settings.previewHeight;
        int rotatedSurfaceWidth = settings.surfaceWidth;
        int rotatedSurfaceHeight = settings.surfaceHeight;
        int rotatedWidgetWidth = settings.screenWidth;
        int rotatedWidgetHeight = settings.screenHeight;
        // When sensor and display differ by 90 or 270 degrees, the texture, surface and screen
        // sizes are swapped so they are compared in sensor orientation; a 1080x2340 portrait
        // screen with a sensor at 90 becomes 2340x1080.
        boolean swappedDimensions = isSwappedDimensions(displayRotation, degrees);
        if (swappedDimensions) {
            rotatedTextureWidth = settings.previewHeight;
            rotatedTextureHeight = settings.previewWidth;
            tmpWidth = settings.surfaceHeight;
            tmpHeight = settings.surfaceWidth;
            rotatedSurfaceWidth = tmpWidth;
            rotatedSurfaceHeight = tmpHeight;
            tmpWidth = settings.screenHeight;
            tmpHeight = settings.screenWidth;
            rotatedWidgetWidth = tmpWidth;
            rotatedWidgetHeight = tmpHeight;
        }
        Size rotatedWidgetSize = new Size(rotatedWidgetWidth, rotatedWidgetHeight);
        try {
            Camera.Parameters params = camera.getParameters();
            // The surface size is the lower bound, the texture (preview) size the upper bound and
            // the screen size the aspect-ratio target for chooseOptimalSize.
            Camera.Size previewSize = chooseSupportedPreviewSize(params, rotatedSurfaceWidth, rotatedSurfaceHeight, rotatedTextureWidth, rotatedTextureHeight, rotatedWidgetSize);
            settings.previewWidth = previewSize.width;
            settings.previewHeight = previewSize.height;

            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

            Camera.Size bestSize = null;

            // If no picture sizes exist, the preview size is used
            if (pictureSizes != null && pictureSizes.size() != 0) {
                // Picks the picture size whose megapixel count is closest to 4. Because t starts
                // at 4, only sizes under 8 MP can win, otherwise index 0 stays. For example,
                // 2592x1944 is 5.04 MP (distance 1.04) and beats 1920x1080 at 2.07 MP (distance
                // 1.93).
                int largeId = 0;
                float t = 4;  // 4 mp
                float dT;

                for (int i1 = 0;  i1 <  pictureSizes.size(); ++i1) {
                    dT = Math.abs(4 - ((float)pictureSizes.get(i1).width *  pictureSizes.get(i1).height / 1000000));
                    if (dT < t) {
                        largeId = i1;
                        t = dT;
                    }
                }
                bestSize = pictureSizes.get(largeId);
            }
            if (bestSize == null) {
                bestSize = previewSize;
            }

            settings.pictureWidth = bestSize.width;
            settings.pictureHeight = bestSize.height;

            params.setPreviewSize(settings.previewWidth, settings.previewHeight);
            final List<Integer> fmts = params.getSupportedPreviewFormats();

            // An unsupported format throws, and the catch below takes it, so setParameters is
            // skipped for this call.
            if (fmts.contains(format)) {
                params.setPreviewFormat(format);
            } else {
                throw new RuntimeException("Desired format is not supported");
            }

            // Continuous picture focus is set only for the back camera "0".
            if (settings.cameraFacing.equals("0")) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(params);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        try {
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.settings = settings;
        this.pendingFrames = new AtomicInteger(0);

        // The processing thread and its handler are created after preview starts; onPreviewFrame
        // drops frames while handler is still null.
        processingThread = new HandlerThread(TAG);
        processingThread.start();
        handler = new Handler(processingThread.getLooper());

        previewing = true;
    }

    /**
     * Converts the camera's Camera.Size list to android.util.Size for chooseOptimalSize, then maps
     * the answer back to the matching Camera.Size. chooseOptimalSize can return 1920x1080 even
     * when that size is not offered; then no entry matches and the first supported size is
     * returned.
     */
    public final Camera.Size chooseSupportedPreviewSize(Camera.Parameters params, int rotatedSurfaceWidth, int rotatedSurfaceHeight, int rotatedTextureWidth, int rotatedTextureHeight, Size maxPreviewSize) {
        List<Camera.Size> prevSizes = params.getSupportedPreviewSizes();
        List<Size> convertedSizes = new ArrayList<>(prevSizes.size());
        for (Camera.Size prevSize : prevSizes) {
            convertedSizes.add(new Size(prevSize.width, prevSize.height));
        }
        Size chosenPreviewSize = CameraCapture.chooseOptimalSize(
                convertedSizes.toArray(new Size[]{}),
                rotatedSurfaceWidth,
                rotatedSurfaceHeight,
                rotatedTextureWidth,
                rotatedTextureHeight,
                maxPreviewSize
        );

        for (Camera.Size prevSize : prevSizes) {
            if (chosenPreviewSize.getHeight() == prevSize.height && chosenPreviewSize.getWidth() == prevSize.width) {
                return prevSize;
            }
        }

        return prevSizes.get(0);
    }

    @Override
    public boolean isFocusReady() {
        // Always true here, so CaptureController treats focus as ready whenever the device is
        // still.
        return true;
    }

    /**
     * Stopping preview and clearing the callback first means no new FrameTask is posted.
     * quitSafely then lets queued tasks run before join returns, and only after that is the camera
     * released. Before start2, the null checks skip each step.
     */
    @Override
    public void stop() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewing = false;
        if (processingThread != null) {
            processingThread.quitSafely();
            try {
                processingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            processingThread = null;
            handler = null;
        }
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void focusOnTouch(View v, MotionEvent m, Rect surfaceRect) {
        // surfaceRect becomes the only focus area with weight 800; Camera.Area expects coordinates
        // in the -1000..1000 camera space and a weight from 1 to 1000.
        camera.cancelAutoFocus();
        try {
            Camera.Parameters p = camera.getParameters();
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(surfaceRect, 800));
            p.setFocusAreas(focusAreas);
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(p);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // After the single autofocus pass, the back camera "0" goes back to continuous picture
        // focus; other cameras stay in auto mode.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                try {
                    Camera.Parameters p = camera.getParameters();
                    if (!p.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && settings.cameraFacing.equals("0")) {
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(p);
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

            }
        });
    }

    @Override
    public boolean isFlashOn() {
        try {
            if (camera != null) {
                Camera.Parameters p = camera.getParameters();
                // getFlashMode returns null on cameras without flash support; the resulting
                // exception is caught and reported as off.
                return p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            return false;
        }
    }

    @Override
    public void turnOnTorch() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            // Preview is started again whether or not the new flash mode was accepted.
            camera.startPreview();
        }
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void turnOffTorch() {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            camera.startPreview();
        }
    }

    @Override
    public void attachRenderer(IDnowVideoRenderer rendererManager) {
        // nothing
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // At most three frames wait or run at once; further buffers are dropped, not queued.
        if (pendingFrames.get() < 3) {
            if (handler != null) {
                handler.post(new FrameTask(data, settings.previewWidth, settings.previewHeight, settings.sensorOrientation));
                pendingFrames.incrementAndGet();
            }
        }
    }

    /**
     * Holds one preview buffer with the size and rotation current when it was posted, and runs on
     * the processing thread.
     */
    public class FrameTask implements Runnable {

        public int width;
        public int height;
        public byte[] data;
        public int rotation;

        public FrameTask(byte[] data, int width, int height, int rotation) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        @Override
        public void run() {
            byte[] yuv = this.data;
            int width = this.width;
            int height = this.height;
            byte[] src = new byte[yuv.length];
            // Copies the buffer into a fresh array using YV12 row strides aligned to 16 bytes. For
            // width 1080, the luma stride is (1080+15)/16*16 = 1088 and the chroma stride
            // (540+15)/16*16 = 544.
            ImageConverter.copyWithStride(yuv, src, width, height, (width + 15) / 16 * 16, (width / 2 + 15) / 16 * 16);
            // The rotation uses the current settings.sensorOrientation, not the value stored in
            // this task.
            byte[] regularBytes = UiHelper.rotateNv21(src, this.width, this.height, settings.sensorOrientation);
            // Both objects wrap the same rotated bytes, built with height passed before width, and
            // differ only in their format tag; submitFrames receives them as image and plane.
            FrameData yuvImage1 = new FrameData(regularBytes, height, this.width, FrameData.ImageFormat.NV21, rotation);
            FrameData yuvImage2 = new FrameData(regularBytes, height, this.width, FrameData.ImageFormat.YV12, rotation);
            ((CaptureController) listener).submitFrames(yuvImage1, yuvImage2);

            // Lowering the count last keeps the frame counted until submitFrames has returned.
            pendingFrames.decrementAndGet();
        }
    }

}
