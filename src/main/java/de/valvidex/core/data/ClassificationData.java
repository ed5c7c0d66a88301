package de.valvidex.core.data;

/**
 * A document side's classification with the image and plane frames it was made on; the OCR of
 * that side sends its classes along.
 */
public class ClassificationData {
    public final ClassificationInfo result;
    public final FrameData image;
    public final FrameData plane;

    public ClassificationData(ClassificationInfo result, FrameData image, FrameData plane) {
        this.result = result;
        this.image = image;
        this.plane = plane;
    }
}
