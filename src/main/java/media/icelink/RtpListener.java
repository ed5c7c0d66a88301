/*
 * Fans incoming RTP and RTCP packets and lifecycle changes out to registered listener callbacks.
 * Packets enter through receiveRtp or receiveRtcp, which compact their buffers and hand them to a
 * DispatchQueue. The queue callback runs the matching handler and then releases the buffers. Each
 * listener kind keeps a list plus one lazily created handler that iterates a snapshot of that
 * list. start and stop change the ServiceState under a caller-supplied lock and notify state
 * listeners; stop also destroys both queues and clears the modules.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.List;

public class RtpListener {

	private static ILogger log = Log.getLoggerFor(RtpListener.class);
	
	// ------------------- RTCP packet ------------------- //

	private Callback2<TimedBatch> rtcpHandler = null;
	/**
	 * Listeners run in registration order. add does not check for an existing entry, so a callback
	 * added twice is invoked twice per packet.
	 */
	private List<Callback2<TimedBatch>> rtcpListeners = new ArrayList<Callback2<TimedBatch>>();
	public void addRtcpListener(Callback2<TimedBatch> rtcpListener) {
		if(rtcpListener != null) {
			if(rtcpHandler == null) {
				// The handler is created on the first add and cleared when the list empties, so
				// the dispatch paths treat a null handler as no listeners. Iterating a copy lets a
				// listener add or remove listeners while a packet is being dispatched without a
				// ConcurrentModificationException.
				rtcpHandler = new Callback2<TimedBatch>() {
					@Override
					public void invoke(TimedBatch rtcpPacket) {
						for(Callback2<TimedBatch> rtcpListener : new ArrayList<Callback2<TimedBatch>>(rtcpListeners)) {
							((Callback2<TimedBatch>)rtcpListener).invoke(rtcpPacket);
						}
					}
				};
			}

			rtcpListeners.add(rtcpListener);
		}
	}  
	public void removeRtcpListener(Callback2<TimedBatch> rtcpRecvCallback) {
		// An IdentifiedCallback is matched by id, so a different instance carrying the same id
		// removes the registered one. Otherwise removal uses List.remove equality and drops only
		// the first match.
		if(rtcpRecvCallback instanceof IdentifiedCallback) {
			Callback2<TimedBatch> existingListener = (Callback2<TimedBatch>)Asn1Utils.findById(rtcpListeners, ((IdentifiedCallback<TimedBatch>)rtcpRecvCallback).getId());
			if(existingListener != null) {
				rtcpRecvCallback = existingListener;
			}			
		}
		
		rtcpListeners.remove(rtcpRecvCallback);
		
		// Clearing the handler when the last listener leaves makes dispatch skip invocation
		// entirely.
		if(rtcpListeners.size() == 0) {
			rtcpHandler = null;
		}
	}
	
	
	// ------------------- RTP packet ------------------- //	
	
	private Callback2<ConnectionState4> rtpHandler = null;
	private List<Callback2<ConnectionState4>> rtpListeners = new ArrayList<Callback2<ConnectionState4>>();
	public void addRtpListener(Callback2<ConnectionState4> rtpListener) {
		if(rtpListener != null) {
			// Same lazy-handler and snapshot scheme as the RTCP listeners.
			if(rtpHandler == null) {
				rtpHandler = new Callback2<ConnectionState4>() {
					@Override
					public void invoke(ConnectionState4 rtpPacket) {
						for(Callback2<ConnectionState4> rtpListener : new ArrayList<Callback2<ConnectionState4>>(rtpListeners)) {
							((Callback2<ConnectionState4>)rtpListener).invoke(rtpPacket);
						}
					}
				};
			}

			rtpListeners.add(rtpListener);
		}
	}
	public void removeRtpListener(Callback2<ConnectionState4> rtpRecvCallback) {
		if(rtpRecvCallback instanceof IdentifiedCallback) {
			// Id matching works as in removeRtcpListener.
			Callback2<ConnectionState4> existingListener = (Callback2<ConnectionState4>)Asn1Utils.findById(rtpListeners, ((IdentifiedCallback<ConnectionState4>)rtpRecvCallback).getId());
			if(existingListener != null) {
				rtpRecvCallback = existingListener;
			}			
		}
		
		rtpListeners.remove(rtpRecvCallback);
		
		if(rtpListeners.size() == 0) {
			rtpHandler = null;
		}
	}
	private Callback2<RtpListener> stateHandler = null;
	private List<Callback2<RtpListener>> stateListeners = new ArrayList<Callback2<RtpListener>>();
	public void addStateListener(Callback2<RtpListener> stateListener) {
		if(stateListener != null) {
			if(stateHandler == null) {
				// State listeners receive this listener itself, so they read the new state through
				// getState.
				stateHandler = new Callback2<RtpListener>() {
					@Override
					public void invoke(RtpListener stateObject) {
						for(Callback2<RtpListener> stateListener : new ArrayList<Callback2<RtpListener>>(stateListeners)) {
							((Callback2<RtpListener>)stateListener).invoke(stateObject);
						}
					}
				};
			}

			stateListeners.add(stateListener);
		}
	}  
	public void removeStateListener(Callback2<RtpListener> stateCallback) {
		if(stateCallback instanceof IdentifiedCallback) {
			Callback2<RtpListener> existingListener = (Callback2<RtpListener>)Asn1Utils.findById(stateListeners, ((IdentifiedCallback<RtpListener>)stateCallback).getId());
			if(existingListener != null) {
				stateCallback = existingListener;
			}			
		}
		
		stateListeners.remove(stateCallback);
		
		if(stateListeners.size() == 0) {
			stateHandler = null;
		}
	}

	/**
	 * Generated once per instance; here it serves as the key for the shutdown log line.
	 */
	private String sessionId = CommonUtils.generateUuid();
	public String getId2() {
		return this.sessionId;
	}

	private Component[] modules;
	public Component[] getModules() {
		return this.modules;
	}
	public void setModules(Component[] value) {
		this.modules = value;
	}

	private ServiceState state = ServiceState.New;
	public ServiceState getState() {
		return this.state;
	}

	/**
	 * Shared with the caller; start and stop synchronize on it, so a null lock makes both throw
	 * NullPointerException.
	 */
	private Object lock;

	public boolean start() {
		synchronized(this.lock) {						
			// start succeeds only when the state is neither Started nor Stopped, so a stopped
			// listener can never be started again.
			if (Asn1Utils.areEqual(getState(), ServiceState.Started) || Asn1Utils.areEqual(getState(), ServiceState.Stopped)) return false;	
							
			state = ServiceState.Started;
			// State listeners run while the lock is held.
			if(stateHandler != null) { stateHandler.invoke(this); }

			return true;
		}		
	}

	public boolean stop() {
		synchronized(this.lock) {
			// stop is allowed from New as well as Started; a second call returns false without
			// touching the queues.
			if (Asn1Utils.areEqual(getState(), ServiceState.Stopped)) return false;

			state = ServiceState.Stopped;
			if(stateHandler != null) { stateHandler.invoke(this); }
		}
		
		// Teardown runs outside the lock, after state listeners have already seen Stopped.
		rtpDispatcher.destroy();
		rtcpDispatcher.destroy();
		log.logPair(this.getId2(), Format.format("Listener shut down."));		

		setModules(null);
		return true;
	}	
	
	public RtpListener(Object lock, VideoStreamManager vsm) {
		this(lock, new VideoStreamManager[] { vsm }, new ModuleDescriptor[0]);
	}	
	public RtpListener(Object lock, ModuleDescriptor moduleDescriptor) {
		this(lock, new VideoStreamManager[0], new ModuleDescriptor[] { moduleDescriptor });
	}
	public RtpListener(Object lock, VideoStreamManager[] streamManagers, ModuleDescriptor[] moduleDescriptors) {
		this.lock = lock;
		// The modules array holds the stream managers first, then the module descriptors, each in
		// the given order. Each element is cast to Module and pointed back at this listener.
		setModules(new Component[ArrayLengths.objectArrayLength(streamManagers) + ArrayLengths.objectArrayLength(moduleDescriptors)]);
		
		int i = 0;
		for(Component streamManager : streamManagers) {
			((Module)streamManager).setListener(this);
			getModules()[i++] = streamManager;
		}
		for(Component moduleDescriptor : moduleDescriptors) {
			((Module)moduleDescriptor).setListener(this);
			getModules()[i++] = moduleDescriptor;
		}

		// Each queue gets an IdentifiedCallback with a fixed id that simply forwards to the
		// private dispatch method.
		rtpDispatcher = new DispatchQueue<ConnectionState4>(new IdentifiedCallback<ConnectionState4>() {			
			@Override
			public void invoke(ConnectionState4 rtpPacket) {
				dispatchReceiveRtp(rtpPacket);
			}

			@Override
			public String getId() {
				return "fm.icelink.RtpListener.dispatchReceiveRtp";
			}
		});
		rtcpDispatcher = new DispatchQueue<TimedBatch>(new IdentifiedCallback<TimedBatch>() {			
			@Override
			public void invoke(TimedBatch rtcpPacket) {
				dispatchReceiveRtcp(rtcpPacket);
			}

			@Override
			public String getId() {
				return "fm.icelink.RtpListener.dispatchReceiveRtcp";
			}
		});
	}	
	
	/**
	 * Always true in this code, so received packets go through the queues; the direct-call
	 * branches run only if this field is changed.
	 */
	private boolean dispatchViaQueue = true;	
	
	private DispatchHandler<ConnectionState4> rtpDispatcher;
	private DispatchHandler<TimedBatch> rtcpDispatcher;
		
	void receiveRtp(ConnectionState4 rtpPacket) {
		// The buffer is compacted before queuing, and the matching release happens in
		// dispatchReceiveRtp after the handler runs.
		rtpPacket.getBuffer().compact();

		if(dispatchViaQueue) {
			rtpDispatcher.handle(rtpPacket);
		}
		else {
			dispatchReceiveRtp(rtpPacket);
		}
	}		
	private void dispatchReceiveRtp(ConnectionState4 rtpPacket) {
		try {
			if(rtpHandler != null) { rtpHandler.invoke(rtpPacket); }
		}
		finally {
			// Releasing in finally means the buffer is released even when a listener throws.
			rtpPacket.getBuffer().release();
		}
	}
	
	void receiveRtcp(TimedBatch rtcpPacket) {
		// Every item in the batch is compacted here and released in dispatchReceiveRtcp, mirroring
		// the single-buffer RTP path.
		for(DataBuffer dataBuffer : rtcpPacket.getItems()) {
			dataBuffer.getBufferRef().compact();
		}
		
		if(dispatchViaQueue) {
			rtcpDispatcher.handle(rtcpPacket);
		}
		else {
			dispatchReceiveRtcp(rtcpPacket);
		}
	}	
	private void dispatchReceiveRtcp(TimedBatch rtcpPacket) {
		try {
			if(rtcpHandler != null) { rtcpHandler.invoke(rtcpPacket); }
		}
		finally {
			// Each item is released even if a listener throws.
			for(DataBuffer dataBuffer : rtcpPacket.getItems()) {
				dataBuffer.getBufferRef().release();
			}
		}
	}
		
}
