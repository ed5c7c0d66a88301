/*
 * Per-layer native encoder options, one per SpatialLayerSettings, filled through setters that take
 * the wrappers' raw values and passed by H264Encoder together with the layer index. copy
 * duplicates each field and gives the slice sizes a new array.
 */
package fm.icelink.openh264;

import media.icelink.ArrayLengths;

class NativeEncoderSpatialLayerConfig {

		public NativeEncoderSpatialLayerConfig() {

			this.frameRate = (float)30;
			// Equals Profile's default value; the level 0 set below is replaced by Level's default
			// 31 when SpatialLayerSettings is built.
			this.profile = 66;
			this.level = 0;
			this.keyframeInterval = 0;
			this.frameSkip2 = 0;
			this.refCount = 0;
			// Thirty-five entries, all zero; no method in the class writes to them.
			this.sliceSizes = new int[35];
			this.bitrate = 1100;
			this.maxQp = 0;
			this.minQp = 0;
			this.paddingEnabled = 0;
			this.deblockingEnabled = 0;
			this.packetType = 0;
			this.cabacEnabled = 0;
			this.sliceCount = 0;

		}

		private float frameRate;

		private int profile;

		/**
		 * This and the other three char fields get no constructor value, so they read '\0' until
		 * SpatialLayerSettings sets them.
		 */
		private char complexityLevel;

		private int level;

		private int keyframeInterval;

		private char frameType;

		private int frameSkip2;

		private char loopFilterMode;

		private int refCount;

		private char pictureMode;

		private int[] sliceSizes;

		private int bitrate;

		private int maxQp;

		private int minQp;

		private int paddingEnabled;

		private int deblockingEnabled;

		private int packetType;

		private int cabacEnabled;

		private int sliceCount;

		public NativeEncoderSpatialLayerConfig copy() {

			NativeEncoderSpatialLayerConfig newObject = new NativeEncoderSpatialLayerConfig ();

			newObject.frameRate = this.frameRate;
			newObject.profile = this.profile;
			newObject.level = this.level;
			newObject.keyframeInterval = this.keyframeInterval;
			newObject.frameSkip2 = this.frameSkip2;
			newObject.refCount = this.refCount;
			newObject.bitrate = this.bitrate;
			newObject.maxQp = this.maxQp;
			newObject.pictureMode = this.pictureMode;
			newObject.minQp = this.minQp;
			newObject.paddingEnabled = this.paddingEnabled;
			newObject.frameType = this.frameType;
			newObject.loopFilterMode = this.loopFilterMode;
			newObject.complexityLevel = this.complexityLevel;
			newObject.deblockingEnabled = this.deblockingEnabled;
			newObject.packetType = this.packetType;
			newObject.cabacEnabled = this.cabacEnabled;
			newObject.sliceCount = this.sliceCount;
			// Copies entry by entry over the source's length into the new 35-entry array, so the
			// two objects never share the array; every instance has 35 entries because no method
			// here replaces it.
			for (int i = 0; i < ArrayLengths.intArrayLength(this.sliceSizes); i ++)
			{

				newObject.sliceSizes[i] = this.sliceSizes[i];

			}

			return newObject;

		}

		public void setPacketType(int value) {

			this.packetType = value;

		}

		public void setComplexityLevel(char value) {

			this.complexityLevel = value;

		}

		public void setFrameType(char value) {

			this.frameType = value;

		}

		public void setLevel(int value) {

			this.level = value;

		}

		public void setProfile(int value) {

			this.profile = value;

		}

		/**
		 * Stores into the field named frameSkip2.
		 */
		public void setFrameSkip(int value) {

			this.frameSkip2 = value;

		}

		public void setLoopFilterMode(char value) {

			this.loopFilterMode = value;

		}

		public void setPictureMode(char value) {

			this.pictureMode = value;

		}

	}
