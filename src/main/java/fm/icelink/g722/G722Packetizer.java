/*
 * Pipe from the format built from the given codec format to a G.722 format fixed at clock rate
 * 8000 with one channel.
 */
package fm.icelink.g722;

import media.icelink.AudioCodecFormat;
import media.icelink.VideoBufferPipe;

public class G722Packetizer extends VideoBufferPipe {
    @Override
    public String getDescription() {
        return "G.722 Packetizer";
    }

    public G722Packetizer(AudioCodecFormat audioCodecFormat) {
        super(new G722Format(audioCodecFormat), new G722Format(8000, 1));
    }
}
