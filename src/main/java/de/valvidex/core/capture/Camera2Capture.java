/*
 * Drives one camera2 session through a chain of callbacks: start2 picks the camera and sizes and
 * calls openCamera, onOpened calls createSession, onConfigured calls repeat, and each completed
 * preview capture refreshes focusReady. The flags previewing, paused and torchOn are read by those
 * callbacks, so pause and the torch calls only set a flag that repeat or the next callback acts
 * on, and a stop during opening is caught in onOpened. One previewRequest builder serves the whole
 * session; repeat, focusOnTouch and the torch calls change and resubmit it. Frames reach
 * onImageAvailable on the processing thread, and stop closes session, camera, thread, reader and
 * surface in that order.
 */
package de.valvidex.core.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.ImageConverter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Backend on android.hardware.camera2, for API 23 and up. It does what Camera1Capture does: opens
 * the camera of the wanted facing, picks the preview and picture sizes, shows the preview on the
 * renderer's texture and hands every preview frame, as NV21 turned by the sensor's orientation, to
 * the CaptureController, with at most three frames pending. The camera opens asynchronously on a
 * HandlerThread; the renderer attached before start2 gives the Context for the CameraManager.
 */
public class Camera2Capture extends CameraCapture implements ImageReader.OnImageAvailableListener {

    public static final String TAG = Camera2Capture.class.getSimpleName();
    public IDnowVideoRenderer renderer;
    public CaptureCallback settings;
    /**
     * Made anew by each start2 and quit by stop; its handler runs the reader, session and capture
     * callbacks.
     */
    public HandlerThread processingThread;
    public Handler handler;
    /**
     * Set in onOpened and cleared on disconnect, error and stop; onConfigured drops a session when
     * it is null.
     */
    public CameraDevice camera;
    public CameraCaptureSession session;
    /**
     * Kept for the whole session, so focus, region and torch changes made on it carry into every
     * later repeat.
     */
    public CaptureRequest.Builder previewRequest;
    public ImageReader imageReader;
    public Surface previewSurface;
    /**
     * The sensor's active array, the space that focusOnTouch maps touch areas into; when the
     * camera reports none, touch focus does nothing.
     */
    public Rect activeArray;
    /**
     * Set before openCamera, so a stop during opening makes onOpened close the device at once.
     */
    public boolean previewing = false;
    /**
     * While set, repeat does nothing and onConfigured does not start the preview.
     */
    public boolean paused = false;
    /**
     * Read by repeat; the torch calls change it even before a session exists, and the next repeat
     * applies it.
     */
    public boolean torchOn = false;
    /** True while autofocus is off or has focused; CaptureController then passes frames on. */
    public volatile boolean focusReady = false;
    /**
     * Counts frames handed to the processing thread and not yet delivered.
     */
    public AtomicInteger pendingFrames = new AtomicInteger(0);

    @Override
    public void attachRenderer(IDnowVideoRenderer rendererManager) {
        // start2 takes its Context from this renderer, so it must be attached first.
        this.renderer = rendererManager;
    }

    /**
     * Works synchronously up to openCamera; everything after that runs in the callbacks. Throws a
     * RuntimeException when no camera has the wanted facing or camera access fails, with no thread
     * or reader made in the first case.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void start2(SurfaceTexture texture, CaptureCallback settings, boolean recording) {
        Context context = renderer.getContext();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Only cameraFacing "0" is the back camera; "1" and any other value mean the front.
        int wantedFacing = settings.cameraFacing.equals("0")
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        // The first id in getCameraIdList order with the wanted facing wins; characteristics is
        // non-null whenever cameraId is.
        String cameraId = null;
        CameraCharacteristics characteristics = null;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == wantedFacing) {
                    cameraId = id;
                    characteristics = c;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
        if (cameraId == null) {
            throw new RuntimeException("Did not find a matching camera");
        }

        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int degrees = orientation != null ? orientation : 0;
        // Frames are turned by this value as they are delivered.
        settings.sensorOrientation = degrees;
        settings.previewFormat = ImageFormat.YUV_420_888;
        activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int rotatedTextureWidth = settings.previewWidth;
        int rotatedTextureHeight = settings.previewHeight;
        int rotatedSurfaceWidth = settings.surfaceWidth;
        int rotatedSurfaceHeight = settings.surfaceHeight;
        int rotatedWidgetWidth = settings.screenWidth;
        int rotatedWidgetHeight = settings.screenHeight;
        // As in Camera1Capture, all sizes are taken in the sensor's orientation.
        if (isSwappedDimensions(settings.displayRotation, degrees)) {
            // Example: a portrait preview of 1080x1920 is searched as 1920x1080, the sensor's
            // landscape shape.
            rotatedTextureWidth = settings.previewHeight;
            rotatedTextureHeight = settings.previewWidth;
            rotatedSurfaceWidth = settings.surfaceHeight;
            rotatedSurfaceHeight = settings.surfaceWidth;
            rotatedWidgetWidth = settings.screenHeight;
            rotatedWidgetHeight = settings.screenWidth;
        }
        // When the map or its YUV sizes are missing, the preview and picture sizes already in
        // settings are kept and used as they stand.
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] previewSizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
        if (previewSizes != null && previewSizes.length > 0) {
            Size preview = chooseOptimalSize(previewSizes, rotatedSurfaceWidth, rotatedSurfaceHeight,
                    rotatedTextureWidth, rotatedTextureHeight, new Size(rotatedWidgetWidth, rotatedWidgetHeight));
            // chooseOptimalSize may answer 1920x1080 without the camera offering it: then the
            // first offered size is used.
            if (!Arrays.asList(previewSizes).contains(preview)) {
                preview = previewSizes[0];
            }
            settings.previewWidth = preview.getWidth();
            settings.previewHeight = preview.getHeight();
            // The JPEG size is chosen to go with the preview; when none is found the picture size
            // equals the preview size.
            Size picture = choosePictureSize(map.getOutputSizes(ImageFormat.JPEG), preview);
            if (picture == null) {
                picture = preview;
            }
            settings.pictureWidth = picture.getWidth();
            settings.pictureHeight = picture.getHeight();
        }
        this.settings = settings;
        pendingFrames.set(0);

        processingThread = new HandlerThread(TAG);
        processingThread.start();
        handler = new Handler(processingThread.getLooper());

        // The camera streams into a SurfaceTexture at its default buffer size, so this is set to
        // the preview size before the Surface is made from it.
        texture.setDefaultBufferSize(settings.previewWidth, settings.previewHeight);
        previewSurface = new Surface(texture);
        // Holds up to three images, matching the three pending frames that onImageAvailable
        // allows.
        imageReader = ImageReader.newInstance(settings.previewWidth, settings.previewHeight, ImageFormat.YUV_420_888, 3);
        imageReader.setOnImageAvailableListener(this, handler);

        previewing = true;
        try {
            // Device state callbacks are posted to the main looper, while session and frame work
            // stays on the processing thread.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    // Stopped while the camera was opening.
                    if (!previewing) {
                        device.close();
                        return;
                    }
                    camera = device;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    // Disconnect and error end the same way: the device is closed and isPreviewing
                    // then reports false.
                    device.close();
                    camera = null;
                    previewing = false;
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    camera = null;
                    previewing = false;
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (CameraAccessException e) {
            previewing = false;
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the preview into the renderer's texture and the frame reader, with continuous focus on
     * the back camera.
     */
    public final void createSession() {
        // Both surfaces are request targets and session outputs, so the same repeating request
        // feeds the preview and the frame reader.
        try {
            previewRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequest.addTarget(previewSurface);
            previewRequest.addTarget(imageReader.getSurface());
            if (settings.cameraFacing.equals("0")) {
                previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            } else {
                // The front camera gets no autofocus mode here, so its frames may pass on from the
                // start.
                focusReady = true;
            }
            camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            // A camera lost or stopped while the session was configuring leaves
                            // this session unused.
                            if (camera == null) {
                                return;
                            }
                            session = captureSession;
                            // When paused, resume starts the preview later through repeat.
                            if (!paused) {
                                repeat();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            previewing = false;
                        }
                    }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            previewing = false;
        }
    }

    /**
     * (Re)starts the repeating preview with the current torch and focus settings.
     */
    public final void repeat() {
        // Called before the session is configured it does nothing; onConfigured calls it again
        // once the session exists, picking up torch changes made meanwhile.
        if (paused || session == null || previewRequest == null) {
            return;
        }
        previewRequest.set(CaptureRequest.FLASH_MODE,
                torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            // A new repeating request replaces the running one, so repeat is also how changed
            // settings take effect.
            session.setRepeatingRequest(previewRequest.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                    // focusReady is true when no AF state is reported, when AF is inactive on a
                    // front camera, or when focus is locked or passively focused; && binds tighter
                    // than ||. Example: the back camera in PASSIVE_SCAN gives false, so
                    // CaptureController waits for a later capture reporting PASSIVE_FOCUSED or
                    // FOCUSED_LOCKED.
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    focusReady = afState == null
                            || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE && !settings.cameraFacing.equals("0")
                            || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the capture callback on the processing thread; volatile makes its newest value
     * visible to other threads.
     */
    @Override
    public boolean isFocusReady() {
        return focusReady;
    }

    @Override
    public void stop() {
        // Cleared first, so an onOpened still on its way closes the device instead of starting a
        // session.
        previewing = false;
        if (session != null) {
            try {
                session.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (processingThread != null) {
            // Queued frames are finished before the reader they came from is closed.
            processingThread.quitSafely();
            try {
                // join blocks the caller until the queued frame work has finished.
                processingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            processingThread = null;
            handler = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /**
     * Holds the preview and its frames; resume starts them again.
     */
    @Override
    public void pause() {
        // The flag goes first, so neither onConfigured nor a torch call restarts the preview
        // meanwhile.
        paused = true;
        if (session != null) {
            try {
                session.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resume() {
        // Before the session is configured repeat does nothing, and onConfigured starts the
        // preview instead.
        paused = false;
        repeat();
    }

    /**
     * surfaceRect is in the -1000..1000 area space that Camera1Capture uses; it is mapped onto the
     * sensor's active array for a one-time autofocus there.
     */
    @Override
    public void focusOnTouch(View view, MotionEvent event, Rect surfaceRect) {
        if (session == null || previewRequest == null || activeArray == null) {
            return;
        }
        // Each edge maps -1000..1000 onto 0..size as (x + 1000) * size / 2000. Example: with w =
        // 4000, left -200 gives 1600 and right 200 gives 2400; max and min keep the area inside
        // the array.
        int w = activeArray.width();
        int h = activeArray.height();
        Rect area = new Rect(
                Math.max(0, (surfaceRect.left + 1000) * w / 2000),
                Math.max(0, (surfaceRect.top + 1000) * h / 2000),
                Math.min(w, (surfaceRect.right + 1000) * w / 2000),
                Math.min(h, (surfaceRect.bottom + 1000) * h / 2000));
        MeteringRectangle[] regions = {new MeteringRectangle(area, 800)};
        try {
            // The repeating preview stops so the trigger goes out as one single capture.
            session.stopRepeating();
            previewRequest.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(previewRequest.build(), null, handler);
            // The builder goes back to IDLE so the repeating request started by repeat does not
            // trigger focus again on every frame.
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            // After the touch the back camera goes back to continuous focus in the chosen area.
            if (settings.cameraFacing.equals("0")) {
                previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
            repeat();
        } catch (CameraAccessException | IllegalStateException e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public boolean isFlashOn() {
        return camera != null && torchOn;
    }

    @Override
    public void turnOnTorch() {
        // The torch is applied through repeat; with no session yet it is applied when the session
        // is configured.
        torchOn = true;
        repeat();
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void turnOffTorch() {
        torchOn = false;
        repeat();
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // acquireLatestImage drops older images waiting in the reader, so a slow consumer sees the
        // newest frame.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // Frames beyond three pending are dropped, and so is an image without its three YUV
        // planes, which holds no frame to hand on.
        Image.Plane[] planes = image.getPlanes();
        if (pendingFrames.get() >= 3 || planes == null || planes.length < 3) {
            image.close();
            return;
        }
        pendingFrames.incrementAndGet();
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Y, then the interleaved V/U bytes: NV21, as Camera1Capture has it after its copy.
            FrameData packed = ImageConverter.toFrame(image);
            // Closed right after packing, which frees its slot among the reader's three images
            // before rotation.
            image.close();
            byte[] rotated = UiHelper.rotateNv21(packed.data, width, height, settings.sensorOrientation);
            // A quarter turn swaps the frame's sides.
            boolean swap = settings.sensorOrientation % 180 != 0;
            int frameWidth = swap ? height : width;
            int frameHeight = swap ? width : height;
            // Both frames share the one rotated array; only the format tag differs.
            FrameData yuvImage1 = new FrameData(rotated, frameWidth, frameHeight, FrameData.ImageFormat.NV21, settings.sensorOrientation);
            FrameData yuvImage2 = new FrameData(rotated, frameWidth, frameHeight, FrameData.ImageFormat.YV12, settings.sensorOrientation);
            ((CaptureController) listener).submitFrames(yuvImage1, yuvImage2);
        } finally {
            // Lowered even when conversion or submission throws, so the count cannot stay at the
            // limit.
            pendingFrames.decrementAndGet();
        }
    }
}
