package media.icelink;

/**
 * Plain holder of the local, remote, negotiated and default directions, all starting Unset. There
 * is no synchronization, so concurrent writers need outside locking.
 */
class ConnectionStates implements DirectionSettings {
	
	private MediaDirection localState = MediaDirection.Unset;
	@Override
	public MediaDirection getLocalDirection() {
		return localState;
	}	
	@Override
	public void setLocalDirection(MediaDirection value) {
		localState = value;
	}
	
	private MediaDirection remoteState = MediaDirection.Unset;
	@Override
	public MediaDirection getRemoteDirection() {
		return remoteState;
	}
	@Override
	public void setRemoteDirection(MediaDirection value) {
		remoteState = value;
	}
	
	private MediaDirection dtlsState = MediaDirection.Unset;
	@Override
	public MediaDirection getNegotiatedDirection() {
		return dtlsState;
	}
	@Override
	public void setNegotiatedDirection(MediaDirection value) {
		dtlsState = value;
	}
	
	private MediaDirection iceState = MediaDirection.Unset;
	@Override
	public MediaDirection getDefaultDirection() {
		return iceState;
	}
	@Override
	public void setDefaultDirection(MediaDirection value) {
		iceState = value;
	}
	
	private RtpStreamInfo settings;
	@Override
	public RtpStreamInfo getSettings() {
		return settings;
	}	
	@Override
	public void setSettings(RtpStreamInfo value) {
		settings = value;
	}
	
	
	/**
	 * Installs a fresh RtpStreamInfo so getSettings is not null unless a caller later sets it to
	 * null.
	 */
	public ConnectionStates() {
		setSettings(new RtpStreamInfo());
	}
}
