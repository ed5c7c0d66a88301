package de.valvidex.core.capture;

/**
 * The camera's settings as the capture sets them up: the screen, the camera in use ("0" back,
 * "1" front), the preview and surface sizes and format, the sensor's orientation and the picture
 * size.
 */
public class CaptureCallback {
    public int screenWidth;
    public int screenHeight;
    public int displayRotation;
    public String cameraFacing = "0";
    public int previewWidth;
    public int previewHeight;
    public int surfaceWidth;
    public int surfaceHeight;
    public int previewFormat;
    public int sensorOrientation;
    public int pictureWidth;
    public int pictureHeight;
}
