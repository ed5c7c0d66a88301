package media.icelink;

/**
 * Plain holder of four link states, all starting Unset. There is no synchronization, so concurrent
 * writers need outside locking.
 */
class ConnectionStates implements ConnectionStateSource {
	
	private LinkState localState = LinkState.Unset;
	@Override
	public LinkState getLocalState() {
		return localState;
	}	
	@Override
	public void setLocalState(LinkState value) {
		localState = value;
	}
	
	private LinkState remoteState = LinkState.Unset;
	@Override
	public LinkState getRemoteState() {
		return remoteState;
	}
	@Override
	public void setRemoteState(LinkState value) {
		remoteState = value;
	}
	
	private LinkState dtlsState = LinkState.Unset;
	@Override
	public LinkState getDtlsState() {
		return dtlsState;
	}
	@Override
	public void setDtlsState(LinkState value) {
		dtlsState = value;
	}
	
	private LinkState iceState = LinkState.Unset;
	@Override
	public LinkState getIceState() {
		return iceState;
	}
	@Override
	public void setIceState(LinkState value) {
		iceState = value;
	}
	
	private StateSettings settings;
	@Override
	public StateSettings getSettings() {
		return settings;
	}	
	@Override
	public void setSettings(StateSettings value) {
		settings = value;
	}
	
	
	/**
	 * Installs a fresh StateSettings so getSettings is not null unless a caller later sets it to
	 * null.
	 */
	public ConnectionStates() {
		setSettings(new StateSettings());
	}
}
