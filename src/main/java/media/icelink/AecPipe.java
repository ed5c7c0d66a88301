/*
 * Abstract audio stage that listens to a second source, the speaker session, and hands each of its
 * frames to the subclass through processSpeakerFrame. setSpeaker moves the subscription from the
 * old session to the new one. onDestroy drops the subscription and clears the field. Every add and
 * every remove passes a new callback object built with the same fixed id string.
 */
package media.icelink;

public abstract class AecPipe extends ScaledTrack {
	
	private Session speaker;

	public void setSpeaker(Session value) {
		// An equal value, as judged by isEqual, changes nothing, so setting the same speaker twice
		// does not subscribe twice.
		if (!Asn1Utils.isEqual(speaker, value)) {		
			if (speaker != null) {					
				speaker.removeFrameListener(new IdentifiedCallback<AudioFrame>() {		
					
					@Override
					public String getId() {
						return "fm.icelink.AecPipe.speaker_ProcessFrame";
					}
					
					@Override
					public void invoke(AudioFrame frame) {
						onSpeakerFrame(frame);
					}				
				});
			}			
			
			speaker = value;
						
			if (speaker != null) {
				speaker.addFrameListener(new IdentifiedCallback<AudioFrame>() {		
					
					@Override
					public String getId() {
						return "fm.icelink.AecPipe.speaker_ProcessFrame";
					}
					
					@Override
					public void invoke(AudioFrame frame) {
						onSpeakerFrame(frame);
					}				
				});
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		
		if (speaker != null) {
			speaker.removeFrameListener(new IdentifiedCallback<AudioFrame>() {		
			
				@Override
				public String getId() {
					return "fm.icelink.AecPipe.speaker_ProcessFrame";
				}
			
				@Override
				public void invoke(AudioFrame frame) {
					onSpeakerFrame(frame);
				}				
			});
			speaker = null;
		}		
	}

	protected abstract void processSpeakerFrame(AudioFrame frame);
	
	private void onSpeakerFrame(AudioFrame frame) {
		processSpeakerFrame(frame);			
	}

	public AecPipe(RtpCodecInfo initialOutputFormat) {
		// Input and output formats each receive a separate clone() of the given codec info.
		super(initialOutputFormat.clone(), initialOutputFormat.clone());
	}		
}
