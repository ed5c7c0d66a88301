/*
 * Holds one video frame as one or more data buffers, plus width, height, per-plane strides and
 * rotation. The constructors derive plane strides from the format and from whether the data
 * arrives in one buffer or several. splitPlanes cuts a single I420, YV12 or NV buffer into
 * per-plane slices with matching strides. isValid fills a raw frame with black once, tracked by
 * the padded flag, and isBitstreamValid checks whether VP8, VP9 or H.264 data is a key frame.
 * Width and height are forced even when set, which the half-size chroma arithmetic relies on.
 */
package media.icelink;

import fm.icelink.h264.H264Packet;
import fm.icelink.h264.H264Utils;
import fm.icelink.vp8.Vp8Frame;
import fm.icelink.vp8.Vp8KeyFrameDetector;
import fm.icelink.vp9.Vp9Frame;
import fm.icelink.vp9.Vp9KeyFrameDetector;

/**
 * A buffer that contains a single frame of raw or compressed video data.
 */
public class VideoFrame extends MediaBuffer<VideoFormat, VideoFrame> {
    protected VideoFrame() {}

    private int width;
    private int height;
    /**
     * Holds each plane's stride in bytes; for encoded formats this is a single 0.
     */
    private int[] planeSizes;
    /**
     * Set once isValid has filled the buffers, so later calls skip the fill; clone copies it.
     */
    private boolean padded;
    private int rotation = 0;

    /**
     * Returns the stride of each plane. For example, a 640-wide I420 frame in three buffers gives
     * {640, 320, 320}, RGB gives {1920}, and a single-buffer I420 frame gives only the luma stride
     * {640}.
     */
    private int[] computePlaneSizes(int width, VideoFormat format) {
        if (format.isRgbOrBgr()) {
            return new int[] { width * 3 };
        } else if (format.isRgbaLike()) {
            return new int[] { width * 4 };
        } else if (format.isI420() || format.isYv12()) {
            // Reads the buffers the super constructor has already stored, so this method must run
            // after super.
            if (isSinglePlane()) {
                return new int[] { width };
            } else {
                int halfWidth = width / 2;
                return new int[] { width, halfWidth, halfWidth };
            }
        } else if (format.isNv12() || format.isNv21()) {
            if (isSinglePlane()) {
                return new int[] { width };
            } else {
                // NV12 and NV21 interleave U and V in one plane, so the chroma stride equals the
                // width.
                return new int[] { width, width };
            }
        } else if ((Asn1Utils.isEqual(format.getName(), VideoFormat.getVp8())) ||
                (Asn1Utils.isEqual(format.getName(), VideoFormat.getVp9())) ||
                (Asn1Utils.isEqual(format.getName(), VideoFormat.getH264())) ||
                (Asn1Utils.isEqual(format.getName(), FormatBase.getGenericName())) ||
                (Asn1Utils.isEqual(format.getName(), FormatBase.getAuxiliaryName()))) {
            // Encoded, generic and auxiliary formats get a single zero stride.
            return new int[1];      // don't compute plane sizes here
        } else {
            // Any other format name makes construction fail with a RuntimeException.
            throw new RuntimeException(new Exception(Strings.concat("Unsupported video format '", format.getName(), "'.")));
        }
    }

    public VideoFrame(int width, int height, DataBuffer2 buffer, VideoFormat format) {
        super(buffer, format);
        setWidth(width);
        setHeight(height);
        // Strides use the raw width argument, not the even value stored by setWidth; for example,
        // width 641 is stored as 640, but the strides use 641.
        setPlaneSizes(computePlaneSizes(width, format));
    }

    public VideoFrame(int width, int height, DataBuffer2[] buffers,  VideoFormat format) {
        super(buffers, format);
        setWidth(width);
        setHeight(height);
        setPlaneSizes(computePlaneSizes(width, format));
    }

    @Override
    public VideoFrame clone() {
        VideoFrame clone = super.clone();
        // The plane-size array is shared with the clone, not copied; splitPlanes assigns a new
        // array rather than editing it.
        clone.setPlaneSizes(getPlaneSizes());
        clone.setWidth(getWidth());
        clone.setHeight(getHeight());
        clone.setRotation(getRotation());
        // Carrying padded over means a clone of an already filled frame is not filled again.
        clone.padded = padded;
        return clone;
    }

    @Override
    protected VideoFrame createEmpty() {
        return new VideoFrame();
    }

    /**
     * Initializes the buffers of a raw frame to black once. Returns false for
     * formats that cannot be initialized this way.
     */
    @Override
    public boolean isValid() {
        // The fill runs only once per frame; after padded is set, later calls return true without
        // touching the buffers.
        if (!padded) {
            if (getFormat().isRgbOrBgr()) {
                getFirstBuffer().fill((byte)0);
            } else if (getFormat().isRgbaLike()) {
                // pad every fourth byte with 255
                int aOff = (getFormat().isBgra() || getFormat().isRgba()) ? 3 : 0;
                // aOff is the alpha byte's offset within each 4-byte pixel: 3 for BGRA and RGBA, 0
                // for other RGBA-like layouts. rgb is where the three colour bytes start.
                int rgb = (aOff == 0) ? 1 : 0;
                DataBuffer2 outBuffer = getFirstBuffer();
                // For BGRA, the pixel at l gets bytes l to l+2 set to 0 and byte l+3 set to 255,
                // giving opaque black.
                for (int l = 0; l < outBuffer.getLength(); l += 4) {
                    outBuffer.fillRange((byte)0, rgb + l, 3);
                    outBuffer.fillRange(ByteUtils.toByte(255), aOff + l, 1);
                }
            } else if (getFormat().isNvFamily()) {
                DataBuffer2[] buffers = getBuffers();
                if (isSinglePlane()) {
                    // In one NV buffer, the first width*height bytes are luma, set to 0, and the
                    // rest is chroma, set to the neutral value 128; a 640x480 frame zeroes 307200
                    // bytes.
                    int offset = getWidth() * getHeight();
                    DataBuffer2 buffer = buffers[0];
                    buffer.fillRange((byte)0, 0, offset);
                    buffer.fillFrom(ByteUtils.toByte(128), offset);
                } else if (isMultiPlane()) {
                    buffers[0].fill((byte)0);
                    for (int i = 1; i < ArrayLengths.objectArrayLength(buffers); i++) {
                        buffers[i].fill(ByteUtils.toByte(128));
                    }
                }
            } else {
                // Formats other than RGB, RGBA-like and NV, including I420, leave padded false and
                // return false, so every call tries again.
                return false;
            }
            padded = true;
        }
        return true;
    }

    /**
     * For VP8, VP9 and H.264 frames, determines whether the frame data is a key
     * frame, unpacking packetized data first. Other formats return true.
     */
    public boolean isBitstreamValid()
    {
        if (getFormat().isVp8() || getFormat().isVp9() || getFormat().isH264())
        {
            DataBuffer2 buffer = getFirstBuffer();
            // A frame with no buffer counts as not a key frame.
            if (buffer == null)
            {
                //no buffer yet? stop here
                return false;
            }

            // Packetized data is first wrapped in the codec's frame or packet type, and the
            // key-frame check runs on the buffer that wrapper exposes.
            if (getFormat().isPacketized())
            {
                BufferState frame = null;

                if (getFormat().isVp8())
                {
                  frame = new Vp8Frame(super.getFirstChannel(), buffer);
                }
                else if (getFormat().isVp9())
                {
                  frame = new Vp9Frame(super.getFirstChannel(), buffer);
                }
                else if (getFormat().isH264())
                {
                  frame = new H264Packet(super.getFirstChannel(), buffer);
                }
                buffer = frame.getBuffer();
            }

            //perform format validation
            if (getFormat().isVp8())
            {
              return Vp8KeyFrameDetector.isKeyFrame(buffer);
            }
            else if (getFormat().isVp9())
            {
              return Vp9KeyFrameDetector.isKeyFrame(buffer);
            }
            else if (getFormat().isH264())
            {
              return H264Utils.isKeyFrameNal(buffer);
            }
        }
        // Formats other than VP8, VP9 and H.264 are treated as valid.
        return true;
    }

    public boolean isSinglePlane() {
        return ArrayLengths.objectArrayLength(getBuffers()) == 1;
    }

    public boolean isMultiPlane() {
        return ArrayLengths.objectArrayLength(getBuffers()) > 1;
    }

    public boolean isI420() {
        VideoFormat format = getFormat();
        return format != null && format.isI420();
    }

    public boolean isNvFamily() {
        VideoFormat format = getFormat();
        return format != null && format.isNvFamily();
    }

    public boolean isYv12() {
        VideoFormat format = getFormat();
        return format != null && format.isYv12();
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() { return rotation; }

    /**
     * In the case of Y, U and V planes, this returns the Y stride. In the case
     * of a single plane, this is one channel's stride.
     *
     * @return Stride
     */
    public int getStride() {
        int[] planeSizes = getPlaneSizes();
        // A frame without plane sizes reports a stride of 0.
        if (planeSizes == null) {
            return 0;
        }
        return planeSizes[0];
    }

    public int[] getPlaneSizes() { return planeSizes; }

    public int getWidth() {
        return width;
    }

    public void setHeight(int value) {
        // An odd height is rounded down to even, so 481 becomes 480. Negative values, -1 included,
        // are kept, since their remainder is not positive.
        height = (value != -1) && (value % 2) > 0 ? value - 1 : value;
    }

    public void setRotation(int value) {
        // Only quarter-turn rotations are accepted; any other value throws and leaves the rotation
        // unchanged.
        if (value != 0 && value != 90 && value != 180 && value != 270) {
            throw new RuntimeException(new Exception("Video orientation can only be 0, 90, 180 or 270."));
        }
        rotation = value;
    }

    public void setPlaneSizes(int[] value) {
        planeSizes = value;
    }

    public void setWidth(int value) {
        // An odd width is rounded down to even in the same way as the height, so 641 becomes 640.
        width = (value != -1) && (value % 2) > 0 ? value - 1 : value;
    }

    /**
     * Splits only when isNvFamily, isI420 or isYv12 is true and there is at most one buffer; otherwise it returns this
     * frame. The result is a clone with new buffer slices.
     */
    public VideoFrame splitPlanes() {
        // Frames already split into several buffers, and frames in other formats, are returned as
        // they are, without cloning.
        if ((isNvFamily() || isI420() || isYv12()) && ArrayLengths.objectArrayLength(getBuffers()) <= 1) {
            VideoFrame packet = clone();
            DataBuffer2 buffer = packet.getFirstBuffer();
            // The stride comes from the clone's shared plane sizes, which for a single buffer hold
            // only the luma stride.
            int stride = packet.getStride();
            if (packet.isI420() || packet.isYv12()) {
                // For stride 640 and height 480, the luma slice is 307200 bytes, each chroma slice
                // is 76800 bytes at offsets 307200 and 384000, and the chroma stride is 320.
                int halfStride = (stride / 2);
                int planeSize = (packet.getHeight() * stride);
                int chromaSize = (planeSize / 4);
                if (packet.isI420()) {
                    packet.setBuffers(new DataBuffer2[] {
                        buffer.slice(0, planeSize),
                        buffer.slice(planeSize, chromaSize),
                        buffer.slice(planeSize + chromaSize, chromaSize)});
                    packet.setPlaneSizes(new int[] { stride, halfStride, halfStride });
                } else {
                    // YV12 slices are taken in storage order, exactly as for I420.
                    packet.setBuffers(new DataBuffer2[] {
                        buffer.slice(0, planeSize),
                        buffer.slice(planeSize, chromaSize),
                        buffer.slice(planeSize + chromaSize, chromaSize)});
                    packet.setPlaneSizes(new int[] { stride, halfStride, halfStride });
                }
            } else {
                // The NV layout is a luma plane followed by one interleaved chroma plane half its
                // size; 640x480 gives 307200 and 153600 bytes, both with stride 640.
                int planeSize = (packet.getHeight() * stride);
                int chromaSize = (planeSize / 2);
                packet.setBuffers(new DataBuffer2[] {
                    buffer.slice(0, planeSize),
                    buffer.slice(planeSize, chromaSize)});
                packet.setPlaneSizes(new int[] { stride, stride });
            }
            return packet;
        }
        return this;
    }
}
