/*
 * Strings provider that also reports, per codec, whether Opus, PCMU, PCMA or G722 is disabled.
 */
package media.icelink;

public interface CodecSettings extends StringsProvider {

	boolean getOpusDisabled();
	boolean getPcmuDisabled();
	boolean getPcmaDisabled();
	boolean getG722Disabled();
}
