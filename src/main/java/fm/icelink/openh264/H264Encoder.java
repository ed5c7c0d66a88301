/*
 * Encodes I420 frames to H.264 through a native encoder. The constructor applies default settings;
 * each frame first brings the native bitrate in line with the base class's index, then encodes and
 * passes any output on. applySettings configures the encoder, then each spatial layer, then
 * initializes, stopping at the first nonzero result.
 */
package fm.icelink.openh264;

import media.icelink.ArrayLengths;
import media.icelink.Asn1Utils;
import media.icelink.EventArgs;
import media.icelink.Format;
import media.icelink.IntegerFormatter;
import media.icelink.Log;
import media.icelink.MediaBuffer;
import media.icelink.VideoEncoderBase;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import fm.icelink.h264.H264Format;
import fm.icelink.h264.H264Utils;
import fm.icelink.h264.ProfileLevelId;

/**
 * H.264 encoder backed by OpenH264.
 */
public class H264Encoder extends VideoEncoderBase {

		public H264Encoder() {

			this(ProfileLevelId.createDefault());

		}

		private EncoderSettings settings;

		private Native nativeEncoder;

		public H264Encoder(ProfileLevelId profileLevelId) {

			super(VideoFormat.createI420(), new H264Format(profileLevelId));

			this.nativeEncoder = new Native(true);
			// Runs before setCurrentState, so the native encoder is configured before the starting
			// state is set.
			this.applySettings(new EncoderSettings());
			this.setCurrentState(768);

		}

		@Override
		public int getDefaultState() {

			return 100;

		}

		@Override
		public int getFallbackState() {

			return 100000;

		}

		@Override
		public void requestKeyFrame(boolean fullFrame) {

			this.nativeEncoder.forceKeyFrame(fullFrame);

		}

		@Override
		protected void onDestroy() {

			this.nativeEncoder.destroy();
			// Cleared after destroy, so a later keyframe request or frame throws
			// NullPointerException.
			this.nativeEncoder = null;

		}

		@Override
		public String getDescription() {

			return "OpenH264 Encoder";

		}

		@Override
		protected void processFrame(EventArgs e, VideoFrame frame) {

			int currentState = this.computePendingState();
			int calculatedState = this.getIndex();

			// Only a positive index that differs from the pending state changes the bitrate:
			// pending 768 and index 500 log a change from 768kbps to 500kbps, set the native
			// bitrate to 500 and make 500 pending, while index 0 changes nothing.
			if (calculatedState > 0 && calculatedState != currentState)
			{
				// No log line when the pending state is zero or negative.
				if (currentState > 0)
				{
					Log.debug(Format.format("Changing {0} bitrate from {1}kbps to {2}kbps.", this.getDescription(), IntegerFormatter.format(currentState), IntegerFormatter.format(calculatedState)));
				}

				this.nativeEncoder.setBitrate(calculatedState);
				this.setPendingState(calculatedState);
			}

			// Planes are split before encoding; a null result means no output for this frame.
			VideoFrame buffer = this.nativeEncoder.encode(frame.splitPlanes(), super.getOutputFormat());

			if (buffer != null)
			{
				// A keyframe is only logged; the buffer is forwarded the same way either way.
				if (H264Utils.isKeyFrameNal(buffer.getFirstBuffer()))
				{
					Log.debug(Format.format("{0} generated keyframe.", this.getDescription()));
				}

				e.addBuffer(buffer);
				startProcessing(e);
				buffer.getFirstBuffer().asBuffer();
			}

		}

		public int applySettings(EncoderSettings settings) {

			int result = this.nativeEncoder.configureEncoder(settings.getNativeConfig());

			// Layers are configured in index order, and the loop stops at the first nonzero
			// result, which then becomes the return value.
			for (int i = 0; i < ArrayLengths.objectArrayLength(settings.getSpatialLayers()) && result == 0; i ++)
			{
				result = this.nativeEncoder.configureSpatialLayer(settings.getSpatialLayers()[i].getNativeConfig(), i);
			}

			if (result == 0)
			{
				result = this.nativeEncoder.initializeEncoder();
			}

			if (result == 0)
			{

				// A copy is kept, so later edits to the caller's settings object do not alter the
				// stored one; on any failure the previously stored settings stay.
				this.settings = settings.copy();
				// Neither rate mode needs extra handling here.
				if (Asn1Utils.compare(this.settings.getRateMode(), RateControlMode.getDisabled()))
				{

				}
				else if (Asn1Utils.compare(this.settings.getRateMode(), RateControlMode.getEnabled()))
				{

				}
			}

			return result;

		}

	}
