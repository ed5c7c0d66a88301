/*
 * Pipe from a G.722 format fixed at clock rate 8000 with one channel to the format built from the
 * given codec format.
 */
package fm.icelink.g722;

import media.icelink.AudioCodecFormat;
import media.icelink.ClonePipe;

public class G722Depacketizer extends ClonePipe {
    @Override
    public String getDescription() {
        return "G.722 Depacketizer";
    }

    public G722Depacketizer(AudioCodecFormat audioCodecFormat) {
        super(new G722Format(8000, 1), new G722Format(audioCodecFormat));
    }
}
