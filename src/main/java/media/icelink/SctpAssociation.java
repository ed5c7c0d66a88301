/*
 * Holds per-association state: verification tags, cookie timing values, local and remote TSN maps,
 * peer window, pause and handshake flags, and a retransmit timer. One constructor takes fresh TSNs
 * and a session id and allocates a random 10-byte secret key. Another takes explicit cookie fields
 * plus a supplied key, and a third unpacks a SessionCookie through it. createCookie packs the
 * current fields with the secret key into a SessionCookie. copyFrom takes another association's
 * cookie fields and then calls reset, which restores the pause and handshake flags and restamps
 * the timestamps.
 */
package media.icelink;

import java.util.Date;

class SctpAssociation {

	// ---------------------------------------------------------------------
	// Crypto configuration
	// ---------------------------------------------------------------------

	private DataBuffer2 secretKey;
	private void setSecretKey(DataBuffer2 value) {
		this.secretKey = value;
	}
	public DataBuffer2 getSecretKey() {
		return this.secretKey;
	}

	// ---------------------------------------------------------------------
	// Connection config
	// ---------------------------------------------------------------------

	private EncodedBlock config;
	public EncodedBlock getConfig() {
		return this.config;
	}

	/**
	 * Set from the session id in the TSN-based constructor.
	 */
	private long tag;	
	public void setTag(long value) {
		this.tag = value;
	}
	public long getTag() {
		return this.tag;
	}

	private boolean handshakeComplete;
	public void setHandshakeComplete(boolean value) {
		this.handshakeComplete = value;
	}
	public boolean isHandshakeComplete() {
		return this.handshakeComplete;
	}

	private NetworkEndpoint destination;
	public NetworkEndpoint getDestination() {
		return this.destination;
	}

	private long createdAt;
	public void setCreatedAt(long value) {
		this.createdAt = value;
	}
	public long getCreatedAt() {
		return this.createdAt;
	}

	private long updatedAt;
	public void setUpdatedAt(long value) {
		this.updatedAt = value;
	}
	public long getUpdatedAt() {
		return this.updatedAt;
	}

	private long lastReceived;
	public void setLastReceived(long value) {
		this.lastReceived = value;
	}
	public long getLastReceived() {
		return this.lastReceived;
	}

	private long lastSent;

	public void setLastSent(long value) {
		this.lastSent = value;
	}
	public long getLastSent() {
		return this.lastSent;
	}
	
	/**
	 * May be null; createCookie treats a null value as inactive.
	 */
	private ToggleState capabilities;
	public void setCapabilities(ToggleState value) {
		this.capabilities = value;
	}
	public ToggleState getCapabilities() {
		return this.capabilities;
	}

	// ---------------------------------------------------------------------
	// Stream statistics
	// ---------------------------------------------------------------------

	private SctpStreamMap localTsn;
	void setLocalTsn(SctpStreamMap value) {
		this.localTsn = value;
	}
	SctpStreamMap getLocalTsn() {
		return this.localTsn;
	}

	private SctpStreamMap remoteTsn;
	void setRemoteTsn(SctpStreamMap value) {
		this.remoteTsn = value;
	}
	SctpStreamMap getRemoteTsn() {
		return this.remoteTsn;
	}

	private long peerRwnd;
	public void setPeerRwnd(long value) {
		this.peerRwnd = value;
	}
	public long getPeerRwnd() {
		return this.peerRwnd;
	}

	private SctpForwardTsnChunk statistics;
	public SctpForwardTsnChunk getStatistics() {
		return this.statistics;
	}

	// ---------------------------------------------------------------------
	// Cookie management
	// ---------------------------------------------------------------------

	private int maxInboundStreams;
	public void setMaxInboundStreams(int value) {
		this.maxInboundStreams = value;
	}
	public int getMaxInboundStreams() {
		return this.maxInboundStreams;
	}

	/**
	 * cookieLife and cookieStamp are passed on by createCookie, but this expiry value is not among
	 * the SessionCookie arguments.
	 */
	private long cookieExpiry;
	public void setCookieExpiry(long value) {
		this.cookieExpiry = value;
	}
	public long getCookieExpiry() {
		return this.cookieExpiry;
	}

	private long cookieStamp;
	public void setCookieStamp(long value) {
		this.cookieStamp = value;
	}
	public long getCookieStamp() {
		return this.cookieStamp;
	}

	private long cookieLife;
	public void setCookieLife(long value) {
		this.cookieLife = value;
	}
	public long getCookieLife() {
		return this.cookieLife;
	}

	/**
	 * Starts at 0 for an association built from TSNs and is the first field packed into a cookie.
	 */
	private long peerVerificationTag;
	public void setPeerVerificationTag(long value) {
		this.peerVerificationTag = value;
	}
	public long getPeerVerificationTag() {
		return this.peerVerificationTag;
	}

	/**
	 * Without a secret key this logs an error and returns null. Otherwise the cookie takes the
	 * current time from Scheduler.now and the local TSN map's stream count, so the local TSN map
	 * must be non-null.
	 */
	public SessionCookie createCookie() {
		if(getSecretKey() != null) {
			SessionCookie cookie = new SessionCookie(
				this.getPeerVerificationTag(),
				this.getCookieLife(),
				this.getCookieStamp(),
				this.getLastSent(),
				this.getLocalTsn().getStreamCount(),
				Scheduler.now(),
				this.getSecretKey(),
				this.getCapabilities() != null && this.getCapabilities().isActive()
			);
			return cookie;
		}
		else {				
			Log.error("SCTP: Missing secret key to sign outgoing cookie.");

			return null;
		}		
	}

	private boolean paused;
	public void setPaused(boolean value) {
		this.paused = value;
	}
	public boolean isPaused() {
		return this.paused;
	}

	private int maxRetransmits;
	public void setMaxRetransmits(int value) {
		this.maxRetransmits = value;
	}
	public int getMaxRetransmits() {
		return this.maxRetransmits;
	}

	private AssociationState associationState;	
	public void setAssociationState(AssociationState value) {
		this.associationState = value;
	}
	public AssociationState getAssociationState() {
		return this.associationState;
	}

	// ---------------------------------------------------------------------
	// Retransmission timer
	// ---------------------------------------------------------------------

	private IntervalTimer retransmitTimer;
	public void setRetransmitTimer(IntervalTimer value) {
		this.retransmitTimer = value;
	}
	public IntervalTimer getRetransmitTimer() {
		return this.retransmitTimer;
	}

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------

	public SctpAssociation(SessionCookie cookie) {
		// The cookie's six values are passed positionally, ending with a null secret key. An
		// instance built this way therefore logs an error and returns null from createCookie,
		// because nothing here sets the key later.
		this(
			cookie.getSessionId(),
			cookie.getReceiveCount(),
			cookie.getSendCount(),
			cookie.getSourceId(),
			cookie.getVersion(), 
			null);
	}
	public SctpAssociation(int initialTsn, int receivedTsn, long sessionId) {
		new Date();

		this.setPeerVerificationTag(0);
		this.setHandshakeComplete(false);
		// A fresh association starts as ClosedNeverOpened, with peer tag 0 and the handshake not
		// complete.
		this.setAssociationState(AssociationState.ClosedNeverOpened);

		this.setLocalTsn(new SctpStreamMap(initialTsn));
		this.setRemoteTsn(new SctpStreamMap(receivedTsn));

		this.setTag(sessionId);		

		// Ten bytes are allocated from the context provider and filled by RandomSource; this
		// buffer is the key createCookie hands to SessionCookie.
		this.setSecretKey(ContextProvider.getInstance().allocate(10));
		new RandomSource().fillBytes(this.getSecretKey().getBuffer());

		// reset stamps createdAt and updatedAt, so this constructor does not set them directly.
		this.reset();
	}
	public SctpAssociation(long lastSentTag, long cookieLife, long cookieStamp, long cookieExpiry, int initialTsn, DataBuffer2 secretKey) {
		new Date();

		// This constructor does not call reset, so maxRetransmits keeps the int default of 0 and
		// remoteTsn stays null.
		this.setUpdatedAt(Scheduler.now());
		this.setCreatedAt(Scheduler.now());

		this.setPeerVerificationTag(lastSentTag);
		this.setCookieLife(cookieLife);
		this.setCookieStamp(cookieStamp);
		this.setCookieExpiry(lastSentTag);
		this.setLastSent(cookieExpiry);

		this.setLocalTsn(new SctpStreamMap(initialTsn));

		this.setSecretKey(secretKey);

		this.setPaused(false);
		this.setHandshakeComplete(false);
	}

	public void setDelayedAck(boolean value) {
	}

	public void setRtoInitial(long value) {
	}

	public void setTimeSource(TimeSource value) {
	}	

	/**
	 * Secret key, tag, remote TSN map and association state are not copied.
	 */
	public void copyFrom(SctpAssociation association) {
		this.setPeerVerificationTag(association.getPeerVerificationTag());
		this.setCookieLife(association.getCookieLife());
		this.setCookieStamp(association.getCookieStamp());
		this.setCookieExpiry(association.getCookieExpiry());
		this.setLastSent(association.getLastSent());
		this.setLastReceived(association.getLastSent());
		// The local TSN map and capabilities are shared by reference, so later changes through
		// either association affect both.
		this.setLocalTsn(association.getLocalTsn());
		this.setCapabilities(association.getCapabilities());
		this.reset();
	}

	// ---------------------------------------------------------------------
	// Reset
	// ---------------------------------------------------------------------

	public void reset() {
		this.setPaused(false);
		this.setMaxRetransmits(4);
		// Both timestamps are restamped with Scheduler.now, so after copyFrom they reflect the
		// time of the copy, not the source's.
		this.setUpdatedAt(Scheduler.now());
		this.setCreatedAt(Scheduler.now());
		this.setDelayedAck(false);
		this.setMaxRetransmits(0);
		this.setRtoInitial(1000L);
		// Each reset clears the handshake flag, including the one that copyFrom triggers.
		this.setHandshakeComplete(false);
	}

}
