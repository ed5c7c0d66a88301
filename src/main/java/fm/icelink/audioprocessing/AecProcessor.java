/*
 * Feeds playback frames and capture frames to a native processor: processSpeakerFrame hands each
 * speaker frame to render, and processFrame runs each capture frame through processCapture with
 * the current filter length. When that yields a result, it replaces the capture frame's buffer
 * before the frame is passed on with applyScaleY. The native processor is created in the
 * constructor and released in onDestroy. Both frame paths skip all work once it is gone.
 */
package fm.icelink.audioprocessing;

import media.icelink.AecPipe;
import media.icelink.Asn1Utils;
import media.icelink.AudioCodecFormat;
import media.icelink.AudioFrame;
import media.icelink.FormatInfo;
import media.icelink.DelayedStream;
import media.icelink.MathUtils;
import media.icelink.Platform;
import media.icelink.RtpCodecInfo;
import media.icelink.SourceInfo;
import fm.icelink.pcm.PcmFormat;

    public class AecProcessor extends AecPipe
    {
        /**
         * Set to null by onDestroy. Each method copies it to a local before the null check, so a
         * concurrent destroy cannot null it between the check and the call.
         */
        private Native nativeProcessor;
        /**
         * Stays 128 when the constructor receives -1. Any value set through setFilterLength is
         * clamped to 32..512.
         */
        private int filterLength = 128;

        public AecProcessor(
                AudioCodecFormat captureFormat,
                int filterLength)
        {
            // Wraps the capture format in a PcmFormat and delegates to the key-based constructor.
            this(new PcmFormat(captureFormat), filterLength);
        }

        public AecProcessor(
                RtpCodecInfo key,
                int filterLength)
        {
            super(key);

            // -1 means "keep the default"; any other value goes through the clamp.
            if (filterLength != -1)
            {
                setFilterLength(filterLength);
            }

            // The filter length is not given to the native processor here; it is passed with every
            // capture call, so a later setFilterLength applies from the next frame.
            nativeProcessor = new Native(key.getClockRate(), key.getPayloadType());
        }

        public void setFilterLength(int filterLength)
        {
            // Clamps to 32..512: 1000 becomes 512, 10 becomes 32, 200 stays 200.
            this.filterLength = MathUtils.maxInt(32, MathUtils.minInt(512, filterLength));
        }

        @Override
        protected void processSpeakerFrame(AudioFrame frame)
        {
            Native processor = this.nativeProcessor;

            if (processor != null)
            {
                processor.render(frame);
            }
        }

        @Override
        protected void onDestroy()
        {
            // Once the field is nulled after destroy, later speaker and capture frames are
            // ignored.
            super.onDestroy();

            Native processor = this.nativeProcessor;

            if (processor != null)
            {
                processor.destroy();
                nativeProcessor = null;
            }
        }

        @Override
        protected void processFrame(
                AudioFrame captureFrame,
                DelayedStream source)
        {
            Native processor = this.nativeProcessor;

            if (processor != null)
            {
                DelayedStream result = processor.processCapture(
                        captureFrame,
                        source,
                        super.getOutputFormat(),
                        filterLength);

                // With a result, the frame carries the processed buffer onward. With no result,
                // the frame is forwarded unchanged only on the Java/x86 platform check below;
                // elsewhere it is not passed on at all.
                if (result != null)
                {
                    captureFrame.setBuffer(result);

                    applyScaleY(captureFrame);

                    result.getDataBuffer().asBuffer();
                }
                else if (result == null && Asn1Utils.areEqual(Platform.getInstance().getFormatInfo(), FormatInfo.Java) && Asn1Utils.areEqual(Platform.getInstance().getSourceInfo(), SourceInfo.X86))
                {
                    // Without a native result on Java/x86, pass the original frame on unchanged.
                    applyScaleY(captureFrame);
                }
            }
        }

        @Override
        public String getDescription()
        {
            return "AEC Processor";
        }
    }
