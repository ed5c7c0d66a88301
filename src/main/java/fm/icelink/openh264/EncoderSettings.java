/*
 * Bundles encoder-wide options: each setter stores a wrapper choice and at once writes its numeric
 * value into a NativeEncoderConfig, and four SpatialLayerSettings hold per-layer options.
 * H264Encoder.applySettings passes the native config and each layer's native config to the native
 * encoder, then keeps a copy.
 */
package fm.icelink.openh264;

import media.icelink.ArrayLengths;

public class EncoderSettings {

		public EncoderSettings() {

			// Must be created before the setters below run, since every setter writes into it.
			this.nativeConfig = new NativeEncoderConfig();
			// Four layers are allocated and each one filled, so copy and applySettings never meet
			// a null slot.
			this.setSpatialLayers(new SpatialLayerSettings[4]);
			for (int i = 0; i < ArrayLengths.objectArrayLength(this.getSpatialLayers()); i ++)
			{

				this.getSpatialLayers()[i] = new SpatialLayerSettings();

			}
			// Replaces the 1100 set by NativeEncoderConfig's constructor.
			this.setBitrate(1145);
			this.setTemporalMode(TemporalMode.getDefault());
			this.setThreadingMode(ThreadingMode.getDefault());
			this.setRateMode(RateControlMode.getEnabled());
			this.setUsageType(UsageType.getDefault());

		}

		private TemporalMode temporalMode;

		private ThreadingMode threadingMode;

		private RateControlMode rateMode;

		private UsageType usageType;

		private SpatialLayerSettings[] spatialLayers;

		private NativeEncoderConfig nativeConfig;

		private void setSpatialLayers(SpatialLayerSettings[] spatialLayers) {

			this.spatialLayers = spatialLayers;

		}

		public EncoderSettings copy() {

			// The fresh object already holds four default layers and a default native config; the
			// steps below overwrite both.
			EncoderSettings newObject = new EncoderSettings ();

			newObject.temporalMode = this.temporalMode;
			newObject.threadingMode = this.threadingMode;
			newObject.rateMode = this.rateMode;
			newObject.usageType = this.usageType;
			// Relies on both arrays having the same length, which the constructor fixes at four;
			// each layer is copied, not shared.
			for (int i = 0; i < ArrayLengths.objectArrayLength(this.getSpatialLayers()); i ++)
			{

				newObject.getSpatialLayers()[i] = this.getSpatialLayers()[i].copy();

			}
			// The bitrate is kept only in the native config, so copying it is what carries the
			// bitrate over.
			newObject.nativeConfig = this.nativeConfig.copy();

			return newObject;

		}

		public RateControlMode getRateMode() {

			return this.rateMode;

		}

		NativeEncoderConfig getNativeConfig() {

			return this.nativeConfig;

		}

		public SpatialLayerSettings[] getSpatialLayers() {

			return this.spatialLayers;

		}

		public void setRateMode(RateControlMode value) {

			this.rateMode = value;
			// A null value throws NullPointerException here, after the field has been assigned.
			this.nativeConfig.setRateMode(this.rateMode.getValue());

		}

		public void setBitrate(int value) {

			this.nativeConfig.setBitrate(value);

		}

		public void setThreadingMode(ThreadingMode value) {

			this.threadingMode = value;
			this.nativeConfig.setThreadingMode(this.threadingMode.getValue());

		}

		public void setUsageType(UsageType value) {

			this.usageType = value;
			this.nativeConfig.setUsageType(this.usageType.getValue());

		}

		public void setTemporalMode(TemporalMode value) {

			this.temporalMode = value;
			this.nativeConfig.setTemporalMode(this.temporalMode.getValue());

		}

	}
