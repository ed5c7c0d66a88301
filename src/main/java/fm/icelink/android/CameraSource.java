/*
 * Captures camera preview pictures as NV21 video. start opens the default camera and picks the
 * supported preview size whose summed width and height difference from computeTargetSize is
 * smallest. It applies that size and computeFrameRate, attaches the preview to the view's surface,
 * and registers a callback that sends each picture through handleSend. width and height hold the
 * size the camera actually accepted, and capture uses them to drop short buffers. stop detaches
 * the callback before it stops the preview and releases the camera.
 */
package fm.icelink.android;

import android.hardware.Camera;

import java.io.IOException;

import media.icelink.DataBuffer2;
import media.icelink.EventArgs;
import media.icelink.Future;
import media.icelink.Promise;
import media.icelink.Size3;
import media.icelink.SourceInput;
import media.icelink.TargetedVideoEncoder;
import media.icelink.VideoConfig;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;

/**
 * The Android camera source: it opens the first camera, shows its preview in the view and hands
 * each NV21 preview picture on as a video frame, at the preview size nearest the target.
 */
public class CameraSource extends TargetedVideoEncoder
{
    private final CameraPreview view;
    private Camera camera;
    private int width;
    private int height;

    public CameraSource(CameraPreview view, VideoConfig config)
    {
        super(VideoFormat.createNv21(), config);
        this.view = view;
    }

    @Override
    public String getDescription()
    {
        return "Android Camera Source";
    }

    @Override
    public Future<SourceInput[]> getSourceInputs()
    {
        // One input per camera: its id is the camera index and its name comes from which way the
        // camera faces.
        SourceInput[] inputs = new SourceInput[Camera.getNumberOfCameras()];
        for (int i = 0; i < inputs.length; i++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            inputs[i] = new SourceInput(String.valueOf(i), info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front Camera" : "Back Camera");
        }
        // The list is known at once, so the future is returned already resolved.
        Promise<SourceInput[]> promise = new Promise<SourceInput[]>();
        promise.resolve(inputs);
        return promise;
    }

    @Override
    public void start()
    {
        if (camera == null)
        {
            camera = Camera.open();
            try
            {
                Camera.Parameters parameters = camera.getParameters();
                Size3 target = computeTargetSize();
                // With a 640x480 target, 640x480 scores 0 and 1280x720 scores 640 + 240 = 880, so
                // 640x480 wins. On a tie the earlier size in the list is kept, because only a
                // strictly smaller distance replaces it.
                Camera.Size nearest = null;
                for (Camera.Size supported : parameters.getSupportedPreviewSizes())
                {
                    if (nearest == null || distance(supported, target) < distance(nearest, target))
                    {
                        nearest = supported;
                    }
                }
                parameters.setPreviewSize(nearest.width, nearest.height);
                // The computed frame rate is truncated to an int.
                parameters.setPreviewFrameRate((int) computeFrameRate());
                camera.setParameters(parameters);
                // Reads the size back from the camera instead of using the requested one, so
                // frames are labelled with what the camera delivers.
                Camera.Size size = camera.getParameters().getPreviewSize();
                width = size.width;
                height = size.height;
                try
                {
                    camera.setPreviewDisplay(view.getSurfaceView().getHolder());
                }
                catch (IOException e)
                {
                    // Wrapped so that the catch below also releases the camera on this failure.
                    throw new RuntimeException(e);
                }
                camera.setPreviewCallback(new Camera.PreviewCallback()
                {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera previewCamera)
                    {
                        capture(data);
                    }
                });
                camera.startPreview();
            }
            catch (RuntimeException e)
            {
                // A camera that could not be set up is released, so the next start opens it again.
                camera.release();
                camera = null;
                throw e;
            }
        }
        super.start();
    }

    /**
     * The sum of the width and height differences in pixels.
     */
    private static int distance(Camera.Size size, Size3 target)
    {
        return Math.abs(size.width - target.getWidth()) + Math.abs(size.height - target.getHeight());
    }

    private void capture(byte[] nv21)
    {
        // NV21 needs width*height luma bytes plus half as many chroma bytes; 640x480 needs 460800
        // bytes. Null or shorter buffers are dropped.
        if (nv21 != null && nv21.length >= width * height * 3 / 2)
        {
            // The picture is cloned so the frame holds its own copy of it.
            handleSend(new EventArgs(new VideoFrame(width, height, DataBuffer2.wrap(nv21.clone()), VideoFormat.createNv21())));
        }
    }

    @Override
    public void stop()
    {
        if (camera != null)
        {
            // The callback is removed first, so no picture reaches capture while the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.stop();
    }
}
