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

import media.icelink.EventArgs;
import media.icelink.Callback2;
import media.icelink.VideoFrame;
import media.icelink.VideoStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMediaTest {

    /** The device that the camera source opened. */
    private static Camera camera(LocalMedia media) {
        try {
            java.lang.reflect.Field field = fm.icelink.android.CameraSource.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(media.getVideoTrack().getSources()[0]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cameraPreviewFramesAreEncodedAndTheLastOneIsKeptAsASnapshot() {
        LocalMedia media = new LocalMedia(RuntimeEnvironment.getApplication(), false, false, true, null);
        assertTrue(media.getView() instanceof SurfaceView);
        media.enableFrameCapture();
        VideoStream stream = new VideoStream(media.getVideoTrack(), null);
        final List<EventArgs> sent = new ArrayList<EventArgs>();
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
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i % 251);
        }
        shadowOf(camera).invokePreviewCallback(nv21);

        VideoFrame snapshot = media.getLastVideoFrame();
        assertNotNull(snapshot);
        assertEquals(640, snapshot.getWidth());
        assertArrayEquals(nv21, snapshot.getFirstBuffer().toArray());
        // The stream sends in the format of its first output, the VP8 encoder.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getFrame().getFormat().isVp8());
        media.stop();
        assertTrue(!media.getVideoTrack().isRunning());
    }
}
