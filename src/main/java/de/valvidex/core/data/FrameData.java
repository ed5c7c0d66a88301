package de.valvidex.core.data;

/**
 * One camera frame: the pixel bytes, their size and format, the rotation it was taken at and the
 * time it was made, which also serves as its id in the frame caches (the image and the plane made
 * from one capture share it).
 */
public class FrameData {

    public enum ImageFormat {
        NV21,
        YV12
    }

    public byte[] data;
    public int width;
    public int height;
    public ImageFormat format;
    public int rotation;
    public long timestamp;
    /**
     * Length of the luminance block at the start of data.
     */
    public int yLength;

    public FrameData() {
        timestamp = System.currentTimeMillis();
    }

    public FrameData(byte[] data, int width, int height, ImageFormat format, int rotation) {
        this();
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }
}
