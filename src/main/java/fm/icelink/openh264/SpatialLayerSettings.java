/*
 * Per-layer encoder options: each setter stores a wrapper and at once writes its raw value into a
 * NativeEncoderSpatialLayerConfig, which keeps the two in step. EncoderSettings holds four of
 * these, and H264Encoder passes each layer's native config to the native encoder by index.
 */
package fm.icelink.openh264;

public class SpatialLayerSettings {

		public SpatialLayerSettings() {

			// Created first, since every setter below writes into it.
			this.nativeConfig = new NativeEncoderSpatialLayerConfig();
			// Each setter call here uses a wrapper's default, so a new layer starts with profile
			// 66, level 31 and the other defaults.
			this.setProfile(Profile.getDefault());
			this.setLevel(Level.getDefault());
			this.setFrameSkip(FrameSkipMode.getDefault());
			this.setPacketType(PacketType.getDefault());
			this.setPictureMode(PictureMode.getDefault());
			this.setFrameType(FrameType.getDefault());
			this.setLoopFilterMode(LoopFilterMode.getDefault());
			this.setComplexityLevel(ComplexityLevel.getDefault());

		}

		private Profile profile;

		private Level level;

		private FrameSkipMode frameSkip;

		private PacketType packetType;

		private PictureMode pictureMode;

		private FrameType frameType;

		private LoopFilterMode loopFilterMode;

		private ComplexityLevel complexityLevel;

		private NativeEncoderSpatialLayerConfig nativeConfig;

		public SpatialLayerSettings copy() {

			// The fresh object's defaults are overwritten field by field without the setters; the
			// copied native config already carries the matching raw values.
			SpatialLayerSettings newObject = new SpatialLayerSettings ();

			newObject.profile = this.profile;
			newObject.level = this.level;
			newObject.frameSkip = this.frameSkip;
			newObject.packetType = this.packetType;
			newObject.pictureMode = this.pictureMode;
			newObject.frameType = this.frameType;
			newObject.loopFilterMode = this.loopFilterMode;
			newObject.complexityLevel = this.complexityLevel;
			newObject.nativeConfig = this.nativeConfig.copy();

			return newObject;

		}

		NativeEncoderSpatialLayerConfig getNativeConfig() {

			return this.nativeConfig;

		}

		/**
		 * A null value throws NullPointerException when its value is read, after the field has
		 * been assigned; the same holds for every setter here.
		 */
		public void setPacketType(PacketType value) {

			this.packetType = value;
			this.nativeConfig.setPacketType(this.packetType.getValue());

		}

		public void setComplexityLevel(ComplexityLevel value) {

			this.complexityLevel = value;
			this.nativeConfig.setComplexityLevel(this.complexityLevel.getValue());

		}

		public void setFrameType(FrameType value) {

			this.frameType = value;
			this.nativeConfig.setFrameType(this.frameType.getValue());

		}

		public void setLevel(Level value) {

			this.level = value;
			this.nativeConfig.setLevel(this.level.getValue());

		}

		public void setProfile(Profile value) {

			this.profile = value;
			this.nativeConfig.setProfile(this.profile.getValue());

		}

		public void setFrameSkip(FrameSkipMode value) {

			this.frameSkip = value;
			this.nativeConfig.setFrameSkip(this.frameSkip.getValue());

		}

		public void setLoopFilterMode(LoopFilterMode value) {

			this.loopFilterMode = value;
			this.nativeConfig.setLoopFilterMode(this.loopFilterMode.getValue());

		}

		public void setPictureMode(PictureMode value) {

			this.pictureMode = value;
			this.nativeConfig.setPictureMode(this.pictureMode.getValue());

		}

	}
