/*
 * Records microphone audio as 16-bit PCM. start creates an AudioRecord sized from the codec
 * format, and a worker thread then reads 20 ms chunks and passes each to processFrame. The loop
 * ends when stop clears the running flag; stop then stops the recorder, joins the thread and
 * releases the recorder. start creates a recorder only when none exists, and stop tears one down
 * only when it exists.
 */
package fm.icelink.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import fm.icelink.pcm.PcmFormat;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.DataBuffer2;
import media.icelink.DelayedStream;
import media.icelink.AudioSource;

/**
 * The Android microphone source: it records 16-bit PCM with AudioRecord on a thread of its own
 * and hands on 20 ms frames while started.
 */
public class AudioRecordSource extends AudioSource
{
    private final Context context;
    private final AudioCodecFormat config;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;

    public AudioRecordSource(Context context, AudioCodecFormat config)
    {
        super(new PcmFormat(config));
        this.context = context;
        this.config = config;
    }

    @Override
    public String getDescription()
    {
        return "Android AudioRecord Source";
    }

    @Override
    public void start()
    {
        if (record == null)
        {
            int channels = config.getChannelCount() == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // Each chunk is 20 ms of 16-bit samples: clockRate/50 samples per channel, times the
            // channel count, times 2 bytes. At 48000 Hz stereo that is 960 * 2 * 2 = 3840 bytes.
            final int chunk = config.getClockRate() / 50 * config.getChannelCount() * 2;
            // The buffer holds at least one chunk and at least the platform minimum for this rate
            // and layout.
            int size = Math.max(chunk, AudioRecord.getMinBufferSize(config.getClockRate(), channels, AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, config.getClockRate(), channels, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            running = true;
            // The thread keeps its own reference because stop sets the field to null.
            final AudioRecord recording = record;
            thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (running)
                    {
                        // A new array on each pass, so no two frames share a buffer.
                        byte[] pcm = new byte[chunk];
                        int read = recording.read(pcm, 0, chunk);
                        // A read of zero or a negative error code ends the loop.
                        if (read <= 0)
                        {
                            break;
                        }
                        // Only the bytes actually read go into the frame, which is stamped as 20
                        // ms.
                        processFrame(new AudioFrame(20, new DelayedStream(DataBuffer2.wrap(pcm, 0, read), getOutputFormat())));
                    }
                }
            }, "AudioRecord");
            thread.start();
        }
        super.start();
    }

    @Override
    public void stop()
    {
        if (record != null)
        {
            // Clearing the flag first lets the loop exit, and the join waits for it before the
            // recorder is released.
            running = false;
            record.stop();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag; the recorder is still released below.
                Thread.currentThread().interrupt();
            }
            thread = null;
            record.release();
            record = null;
        }
        super.stop();
    }
}
