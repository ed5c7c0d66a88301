package de.valvidex.core.data;

import de.valvidex.core.util.Quad;

/**
 * Where the document lay in a captured frame: its quad, measured on a frame of the given size,
 * and the frame's id in the frame store.
 */
public class CaptureInfo {
    public Quad quad;
    public int width;
    public int height;
    public long frameId;
}
