package media.icelink;

import java.util.ArrayList;
import java.util.List;

/** The end of a test's video chain: it takes I420 pictures and keeps each frame's size and a copy of its bytes. */
public class PictureSink extends AggregateMediaConstraints {
    public final List<byte[]> pictures = new ArrayList<byte[]>();
    public final List<int[]> sizes = new ArrayList<int[]>();

    public PictureSink() {
        super(VideoFormat.createI420(), VideoFormat.createI420());
    }

    @Override
    protected void processFrame(EventArgs args, VideoFrame frame) {
        sizes.add(new int[] {frame.getWidth(), frame.getHeight()});
        pictures.add(frame.getFirstBuffer().toArray());
    }

    @Override
    public boolean isInputReady() {
        return false;
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public String getDescription() {
        return "Test Sink";
    }
}
