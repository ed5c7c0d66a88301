/*
 * Maps media kinds to their SDP media type names and back, with one static getter per name string.
 */
package fm.icelink.sdp;

import media.icelink.Asn1Utils;
import media.icelink.MediaKind;

/**
 * This class defines [[MediaDescription]] type values.
 */
public abstract class MediaTypeNames {
	/**
	 * Any kind other than the five tested here maps to "application".
	 */
	public static String toName(MediaKind value) {
		if (Asn1Utils.areEqual(value, MediaKind.Audio)) return audioName();
		else if (Asn1Utils.areEqual(value, MediaKind.Video)) return videoName();
		else if (Asn1Utils.areEqual(value, MediaKind.Application)) return applicationName();
		else if (Asn1Utils.areEqual(value, MediaKind.Message)) return messageName();
		else if (Asn1Utils.areEqual(value, MediaKind.Text)) return textName();
		else return applicationName();
	}

	/**
	 * Any name other than the five returned by the getters below yields Application, so an unknown
	 * media type turns into "application" on the way back through toName.
	 */
	public static MediaKind fromName(String value) {
		if (Asn1Utils.areEqual(value, audioName())) return MediaKind.Audio;
		else if (Asn1Utils.areEqual(value, videoName())) return MediaKind.Video;
		else if (Asn1Utils.areEqual(value, applicationName())) return MediaKind.Application;
		else if (Asn1Utils.areEqual(value, messageName())) return MediaKind.Message;
		else if (Asn1Utils.areEqual(value, textName())) return MediaKind.Text;
		else return MediaKind.Application;
	}

	public static String applicationName() {
		return "application";
	}

	public static String audioName() {
		return "audio";
	}

	public static String messageName() {
		return "message";
	}

	public static String textName() {
		return "text";
	}

	public static String videoName() {
		return "video";
	}
}
