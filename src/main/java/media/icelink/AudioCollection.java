/*
 * Audio media pipe: passes MediaKind.Audio and the frame callback to MediaPipeBase.
 */
package media.icelink;

class AudioCollection extends MediaPipeBase<DelayedStream, ObjectCollection, RtpCodecInfo, AudioFrame>
{
    public AudioCollection(Callback2<AudioFrame> pushFrame)
    {
        super(MediaKind.Audio, pushFrame);
    }
}
