/*
 * Runs LocalMedia and its capture parts under Robolectric. Each test builds a source, starts it,
 * feeds it input through a shadow (camera preview buffers or AudioRecord reads) and checks what
 * comes out at listeners on a stream or converter. The two camera helpers read the Camera held by
 * a CameraSource through reflection, so a test can see the preview size it set and fire its
 * preview callback. Video frames are handled on the test thread. Audio frames arrive on another
 * thread, so that test guards its list and polls.
 */
package de.valvidex.sdk.icelink3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.AudioStream;
import media.icelink.EventArgs;
import media.icelink.RtpCodecInfo;
import media.icelink.Callback2;
import media.icelink.VideoFrame;
import media.icelink.VideoStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMediaTest {

    /** The device that the camera source opened. */
    private static Camera camera(LocalMedia media) {
        return camera(media.getVideoTrack().getSources()[0]);
    }

    private static Camera camera(Object source) {
        try {
            // getDeclaredField sees only fields declared on CameraSource itself, and setAccessible
            // lets the test read the field whatever its visibility.
            java.lang.reflect.Field field = fm.icelink.android.CameraSource.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cameraPreviewFramesAreEncodedAndTheLastOneIsKeptAsASnapshot() {
        // Only the third flag is true and no echo canceller is given, so this LocalMedia captures
        // video alone.
        LocalMedia media = new LocalMedia(RuntimeEnvironment.getApplication(), false, false, true, null);
        assertTrue(media.getView() instanceof SurfaceView);
        // Enabled before start, so the first preview frame is kept as the snapshot; until a frame
        // arrives the snapshot stays null.
        media.enableFrameCapture();
        VideoStream stream = new VideoStream(media.getVideoTrack(), null);
        final List<EventArgs> sent = new ArrayList<EventArgs>();
        // The shadow camera runs the preview callback on the calling thread, so frames land in
        // this plain list before invokePreviewCallback returns.
        stream.addFrameListener(new Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs frame) {
                sent.add(frame);
            }
        });
        assertNull(media.getLastVideoFrame());

        media.start();
        assertEquals("Started", media.getState().name());
        assertTrue(media.getVideoTrack().isRunning());
        Camera camera = camera(media);
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        // NV21 at 640x480 uses 12 bits per pixel: 307200 luma bytes plus 153600 interleaved chroma
        // bytes, 460800 in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i % 251);
        }
        shadowOf(camera).invokePreviewCallback(nv21);

        VideoFrame snapshot = media.getLastVideoFrame();
        assertNotNull(snapshot);
        assertEquals(640, snapshot.getWidth());
        // The snapshot holds the raw NV21 bytes as the camera delivered them, not the encoded
        // output.
        assertArrayEquals(nv21, snapshot.getFirstBuffer().toArray());
        // The stream sends in the format of its first output, the VP8 encoder.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getFrame().getFormat().isVp8());
        media.stop();
        assertTrue(!media.getVideoTrack().isRunning());
    }

    @Test
    public void aTargetSizeTheCameraLacksGivesItsNearestPreviewSize() {
        // Asks for 700x500 at 15 fps, a size the shadow camera does not offer, and then reads back
        // what the source set on the camera once started.
        fm.icelink.android.CameraSource source = new fm.icelink.android.CameraSource(
                new fm.icelink.android.CameraPreview(RuntimeEnvironment.getApplication(), media.icelink.ScaleMode.Cover),
                new media.icelink.VideoConfig(700, 500, 15.0));
        source.start();
        Camera.Parameters parameters = camera(source).getParameters();
        Camera.Size size = parameters.getPreviewSize();
        assertTrue(size.width + "x" + size.height, parameters.getSupportedPreviewSizes().contains(size));
        assertEquals(640, size.width);
        source.stop();
    }

    @Test
    public void theImageConverterSplitsNv21ChromaIntoTheI420Planes() {
        fm.icelink.yuv.ImageConverter converter = new fm.icelink.yuv.ImageConverter(media.icelink.VideoFormat.createI420());
        final List<byte[]> out = new ArrayList<byte[]>();
        converter.addFrameReceiver(new Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs frame) {
                out.add(frame.getFrame().getFirstBuffer().toArray());
            }
        });
        // 4x2 luma, then V,U pairs: V = 10, 11; U = 20, 21.
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21};
        // receiveFrame hands the converted frame to the receiver before it returns, so out holds
        // it right away.
        converter.receiveFrame(new EventArgs(new VideoFrame(4, 2, media.icelink.DataBuffer2.wrap(nv21), media.icelink.VideoFormat.createNv21())));
        // For 4x2 pixels the chroma is 2x1, with one V,U pair per 2x2 block. I420 keeps the luma
        // and then writes the U plane 20, 21, followed by the V plane 10, 11.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 10, 11}, out.get(0));
    }

    @Test
    public void recordedAudioGoesThroughTheEchoCancellerToTheOpusEncoder() throws Exception {
        final int[] reads = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The fourth and later reads return 0 bytes, so the recorder gets just three
                // buffers of samples.
                if (reads[0]++ >= 3) {
                    return 0;
                }
                // Writes two bytes per step; the i + 1 bound keeps an odd-sized request from
                // writing past offset + size.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) (i * 3);
                    data[i + 1] = (byte) (i % 7);
                }
                return size;
            }
        });
        AecContext aec = new AecContext(new AudioCodecFormat(48000, 2), 128);
        LocalMedia media = new LocalMedia(RuntimeEnvironment.getApplication(), false, true, false, aec);
        AudioStream stream = new AudioStream(media.getAudioTrack(), null);
        final List<byte[]> sent = new ArrayList<byte[]>();
        stream.addFrameListener(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                // Frames arrive on the recording thread, so the list is guarded by its own lock
                // here and again when it is read after stop.
                synchronized (sent) {
                    sent.add(frame.findBufferByName(RtpCodecInfo.getOpusName()).getDataBuffer().toArray());
                }
            }
        });

        media.start();
        assertTrue(media.getAudioTrack().isRunning());
        // Polls at most 200 times 10 ms, about 2 s, and stops early once three frames are in.
        for (int i = 0; i < 200 && sent.size() < 3; i++) {
            Thread.sleep(10);
        }
        media.stop();
        synchronized (sent) {
            assertEquals(3, sent.size());
            // 20 ms of 48 kHz stereo PCM behind the Opus table-of-contents byte.
            assertEquals(1 + 960 * 2 * 2, sent.get(0).length);
            assertEquals((byte) 0xFC, sent.get(0)[0]);
        }
    }
}
