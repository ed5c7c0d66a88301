/*
 * Plain holder for encoder-wide native options, filled by EncoderSettings and passed by
 * H264Encoder to the native encoder. The constructor fixes most values; only rate mode, bitrate,
 * usage type, threading mode and temporal mode have setters, and copy duplicates every field.
 */
package fm.icelink.openh264;

class NativeEncoderConfig {

		public NativeEncoderConfig() {

			// The enable fields below hold only 0 or 1 as set in this constructor.
			this.frameRate = (float)30;
			this.enableFrameSkip = 0;
			this.intraPeriod = -1;
			this.enableDenoise = 0;
			this.enableSceneChangeDetection = 0;
			this.enableBackgroundDetection = 0;
			this.enableAdaptiveQuant = 0;
			this.enableFrameCropping = 0;
			this.enableSpatialScaling = 0;
			// These differ from the per-layer config, which starts both its QP fields at 0.
			this.minQp = 20;
			this.maxQp = 63;
			// The EncoderSettings constructor replaces this with 1145; the per-frame bitrate
			// change in H264Encoder goes to the native encoder directly, not into this field.
			this.bitrate = 1100;
			this.sliceMode = 0;
			this.enableLongTermRef = 0;
			this.maxFrameRate = 30;
			this.enablePrediction = 0;
			this.layerCount = 1;
			this.enableDeblocking = 0;
			this.enableSsim = 0;
			this.enableErrorConcealment = 0;
			this.enableAdaptiveQp = 0;
			this.enableFrameDropping = 0;
			this.enableRateControl = 1;
			this.enableMultiThreading = 1;
			this.enableSimulcast = 1;
			this.enableResizing = 0;
			this.enableSimulcast2 = 1;
			this.enableFrameSkipAllowed = 1;

		}

		/**
		 * Not set in the constructor, so this field and the temporal, rate and usage fields hold 0
		 * until the EncoderSettings setters run.
		 */
		private int threadingMode;

		private int temporalMode;

		private float frameRate;

		private int rateMode;

		private int enableFrameSkip;

		private int intraPeriod;

		private int usageType;

		private int enableDenoise;

		private int enableSceneChangeDetection;

		private int enableBackgroundDetection;

		private int enableAdaptiveQuant;

		private int enableFrameCropping;

		private int enableSpatialScaling;

		private int minQp;

		private int maxQp;

		private int bitrate;

		private int sliceMode;

		private int enableLongTermRef;

		private int maxFrameRate;

		private int enablePrediction;

		private int layerCount;

		private int enableDeblocking;

		private int enableSsim;

		private int enableErrorConcealment;

		private int enableAdaptiveQp;

		private int enableFrameDropping;

		private int enableRateControl;

		private int enableMultiThreading;

		private int enableSimulcast;

		private int enableResizing;

		private int enableSimulcast2;

		private int enableFrameSkipAllowed;

		public NativeEncoderConfig copy() {

			// The new object gets constructor defaults first; every field is then overwritten, so
			// the copy equals its source.
			NativeEncoderConfig newObject = new NativeEncoderConfig ();

			newObject.temporalMode = this.temporalMode;
			newObject.threadingMode = this.threadingMode;
			newObject.frameRate = this.frameRate;
			newObject.rateMode = this.rateMode;
			newObject.enableFrameSkip = this.enableFrameSkip;
			newObject.intraPeriod = this.intraPeriod;
			newObject.usageType = this.usageType;
			newObject.enableDenoise = this.enableDenoise;
			newObject.enableSceneChangeDetection = this.enableSceneChangeDetection;
			newObject.enableBackgroundDetection = this.enableBackgroundDetection;
			newObject.enableAdaptiveQuant = this.enableAdaptiveQuant;
			newObject.enableFrameCropping = this.enableFrameCropping;
			newObject.enableSpatialScaling = this.enableSpatialScaling;
			newObject.minQp = this.minQp;
			newObject.maxQp = this.maxQp;
			newObject.bitrate = this.bitrate;
			newObject.sliceMode = this.sliceMode;
			newObject.enableLongTermRef = this.enableLongTermRef;
			newObject.maxFrameRate = this.maxFrameRate;
			newObject.enablePrediction = this.enablePrediction;
			newObject.layerCount = this.layerCount;
			newObject.enableDeblocking = this.enableDeblocking;
			newObject.enableSsim = this.enableSsim;
			newObject.enableErrorConcealment = this.enableErrorConcealment;
			newObject.enableAdaptiveQp = this.enableAdaptiveQp;
			newObject.enableFrameDropping = this.enableFrameDropping;
			newObject.enableRateControl = this.enableRateControl;
			newObject.enableMultiThreading = this.enableMultiThreading;
			newObject.enableSimulcast = this.enableSimulcast;
			newObject.enableResizing = this.enableResizing;
			newObject.enableSimulcast2 = this.enableSimulcast2;
			newObject.enableFrameSkipAllowed = this.enableFrameSkipAllowed;

			return newObject;

		}

		/**
		 * Stores the raw int from the wrapper's getValue; no range check is made.
		 */
		public void setRateMode(int value) {

			this.rateMode = value;

		}

		/**
		 * The value is stored as given; zero and negative values are kept too.
		 */
		public void setBitrate(int value) {

			this.bitrate = value;

		}

		public void setUsageType(int value) {

			this.usageType = value;

		}

		public void setThreadingMode(int value) {

			this.threadingMode = value;

		}

		public void setTemporalMode(int value) {

			this.temporalMode = value;

		}

	}
