/*
 * Plain holder for native decoder options; every numeric field starts at zero, no method in the
 * class changes them, and copy duplicates each field so two settings objects never share one
 * instance.
 */
package fm.icelink.openh264;

import media.icelink.Format;

class NativeDecoderConfig {

		public NativeDecoderConfig() {

			this.label = Format.EMPTY;
			this.threadCount = 0;
			this.outputFormat = 0;
			this.errorConcealment = 0;
			this.maxWidth = 0;
			this.maxHeight = 0;
			this.flags = 0;

		}

		private String label;

		private int threadCount;

		private char outputFormat;

		private int errorConcealment;

		private int maxWidth;

		private int maxHeight;

		private int flags;

		public NativeDecoderConfig copy() {

			// Built with the constructor's values, then all seven fields are overwritten, so
			// nothing from the defaults survives in the copy.
			NativeDecoderConfig newObject = new NativeDecoderConfig ();

			newObject.label = this.label;
			newObject.threadCount = this.threadCount;
			newObject.outputFormat = this.outputFormat;
			newObject.errorConcealment = this.errorConcealment;
			newObject.maxWidth = this.maxWidth;
			newObject.maxHeight = this.maxHeight;
			newObject.flags = this.flags;

			return newObject;

		}

	}
