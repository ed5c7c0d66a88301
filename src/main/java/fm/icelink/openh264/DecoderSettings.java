/*
 * Holds decoder options for H264Decoder: two wrapper choices plus a native config that
 * H264Decoder.applyConfig hands to the native decoder.
 */
package fm.icelink.openh264;

public class DecoderSettings {

		public DecoderSettings() {

			this.nativeConfig = new NativeDecoderConfig();
			this.decodeFlags = DecodeFlags.getDefault();
			this.concealment = ErrorConcealment.getDefault();

		}

		private DecodeFlags decodeFlags;

		private ErrorConcealment concealment;

		private NativeDecoderConfig nativeConfig;

		public DecoderSettings copy() {

			DecoderSettings newObject = new DecoderSettings ();

			newObject.decodeFlags = this.decodeFlags;
			newObject.concealment = this.concealment;
			// The wrappers are shared by both objects, while the native config is copied, so later
			// changes to one object's native config leave the other's alone.
			newObject.nativeConfig = this.nativeConfig.copy();

			return newObject;

		}

		NativeDecoderConfig getNativeConfig() {

			return this.nativeConfig;

		}

	}
