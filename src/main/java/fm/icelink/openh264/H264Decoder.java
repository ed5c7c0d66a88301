/*
 * Decodes H.264 into I420 frames by handing each incoming frame to a native decoder, raising any
 * decoded output and asking for a keyframe when the native side reports that it needs one.
 * Settings reach the native decoder through applyConfig, called once from the constructor.
 */
package fm.icelink.openh264;

import media.icelink.DataBuffer2;
import media.icelink.DecoderBase;
import media.icelink.EventArgs;
import media.icelink.MediaBuffer;
import media.icelink.VideoFormat;
import media.icelink.VideoFrame;
import fm.icelink.h264.H264Format;
import fm.icelink.h264.H264Utils;
import fm.icelink.h264.ProfileLevelId;

/**
 * H.264 decoder backed by OpenH264.
 */
public class H264Decoder extends DecoderBase {

		public H264Decoder() {

			this(ProfileLevelId.createDefault());

		}

		private Native nativeDecoder;

		public H264Decoder(ProfileLevelId profileLevelId) {

			super(new H264Format(profileLevelId), VideoFormat.createI420());

			this.nativeDecoder = new Native(false);
			// The native decoder must exist before applyConfig uses it.
			this.applyConfig(new DecoderSettings());

		}

		@Override
		public String getDescription() {

			return "OpenH264 Decoder";

		}

		@Override
		protected void onDestroy() {

			this.nativeDecoder.destroy();
			// Cleared after destroy, so any later call that reaches the native decoder throws
			// NullPointerException.
			this.nativeDecoder = null;

		}

		public boolean needsKeyframe() {

			return this.nativeDecoder.needsKeyFrame();

		}

		/**
		 * Returns the native result unchanged; only 0 is treated as success.
		 */
		public int applyConfig(DecoderSettings settings) {

			int result = this.nativeDecoder.configureDecoder(settings.getNativeConfig());

			if (result == 0)
			{
				settings.copy();
			}

			return result;

		}

		@Override
		protected void processFrame(EventArgs e, VideoFrame frame) {

			super.processFrame(e, frame);

			// While paused, the frame is not decoded and no keyframe request is raised.
			if (!super.isPaused())
			{
				VideoFrame buffer = this.nativeDecoder.decode(frame, super.getOutputFormat());

				// A null result means this input produced no frame, so nothing is raised.
				if (buffer != null)
				{
					e.addBuffer(buffer);
					raiseFrame(e);
					buffer.getFirstBuffer().asBuffer();
				}

				// Checked after every decode attempt, whether or not it produced output.
				if (this.needsKeyframe())
				{
					super.raiseKeyFrameRequest("H.264 decoder needs a keyframe.");
				}
			}

		}

		@Override
		protected boolean isKeyFrame(DataBuffer2 packet) {

			return H264Utils.isKeyFrameNal(packet);

		}

	}
