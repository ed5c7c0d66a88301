package de.valvidex.sdk.icelink3;

import fm.icelink.audioprocessing.AecProcessor;
import media.icelink.AudioCodecFormat;

/**
 * The echo canceller that the local media puts between its microphone and its encoder.
 */
public class AecContext extends AecProcessor
{
    public AecContext(AudioCodecFormat captureFormat, int filterLength)
    {
        super(captureFormat, filterLength);
    }
}
