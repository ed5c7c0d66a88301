/*
 * Tests two synchronizers whose receivers log "A" or "V" plus the frame time into one shared list,
 * so the list shows the release order. When grouped by setChildren, each frame waits until the
 * other member has reached its time. Frames from an ungrouped synchronizer, or a frame with time
 * -1, pass at once.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;

import fm.icelink.pcm.PcmFormat;
import fm.icelink.vp8.Vp8Settings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SynchronizerTest {

    private static final AudioCodecFormat FORMAT = new AudioCodecFormat(8000, 1);

    private final List<String> released = new ArrayList<String>();

    private AudioSynchronizer audio() {
        AudioSynchronizer audio = new AudioSynchronizer(new PcmFormat(FORMAT));
        audio.addFrameReceiver(new Callback2<AudioFrame>() {
            @Override
            public void invoke(AudioFrame frame) {
                released.add("A" + frame.getStartTime());
            }
        });
        return audio;
    }

    private VideoSynchronizerPipe video() {
        VideoSynchronizerPipe video = new VideoSynchronizerPipe(new Vp8Settings());
        video.addFrameReceiver(new Callback2<EventArgs>() {
            @Override
            public void invoke(EventArgs frame) {
                released.add("V" + frame.getSystemTimestamp());
            }
        });
        return video;
    }

    private static AudioFrame audioFrame(long startTime) {
        AudioFrame frame = new AudioFrame(20, new DelayedStream(DataBuffer2.allocate(320), new PcmFormat(FORMAT)));
        frame.setStartTime(startTime);
        return frame;
    }

    private static EventArgs videoFrame(long startTime) {
        EventArgs frame = new EventArgs(new VideoFrame(4, 4, DataBuffer2.allocate(24), new Vp8Settings()));
        frame.setSystemTimestamp(startTime);
        return frame;
    }

    @Test
    public void audioAndVideoComeOutInTheOrderOfTheirSystemTime() {
        AudioSynchronizer audio = audio();
        VideoSynchronizerPipe video = video();
        // Calling setChildren on one member groups both.
        audio.setChildren(true, new TimedNode[] {audio, video});

        audio.receiveFrame(audioFrame(0));
        audio.receiveFrame(audioFrame(20));
        audio.receiveFrame(audioFrame(40));
        // Audio waits for video to get as far as its frames.
        assertEquals(0, released.size());
        video.receiveFrame(videoFrame(0));
        video.receiveFrame(videoFrame(33));
        audio.receiveFrame(audioFrame(60));
        video.receiveFrame(videoFrame(66));
        // Video 0 releases A0 and V0. Video 33 releases A20, and, since audio has reached 40, also
        // V33. Video 66 releases A40 and A60. V66 itself stays held, because no audio has reached
        // 66.
        assertEquals("[A0, V0, A20, V33, A40, A60]", released.toString());

        audio.destroy();
        video.destroy();
    }

    @Test
    public void framesWithoutAGroupOrASystemTimePassAtOnce() {
        AudioSynchronizer audio = audio();
        // These frames come out at once and in arrival order (40, then 20), as audio is not yet in
        // a group.
        audio.receiveFrame(audioFrame(40));
        audio.receiveFrame(audioFrame(20));
        VideoSynchronizerPipe video = video();
        video.setChildren(true, new TimedNode[] {audio, video});
        // Although the synchronizers are now grouped, a video frame with time -1 passes at once.
        video.receiveFrame(videoFrame(-1));
        assertEquals("[A40, A20, V-1]", released.toString());
    }
}
