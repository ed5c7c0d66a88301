/*
 * Estimates upstream and downstream bitrates from cumulative octet counters and packet-loss
 * ratios. resume stores the start time and the baseline counters. setPacketLoss and
 * smoothBitrateLimit collect loss and a cap during the interval. update turns the counter deltas
 * into bits per second, adjusts the previous estimates by loss, caps upstream, and stores the
 * results. update then calls pause, which clears loss, measured bitrates and the cap to -1, so
 * each update consumes only what was reported since the previous one; update never changes the
 * time or counters that resume stores.
 */
package media.icelink;

class BandwidthEstimator 
{
	private static ILogger logger;
	static
	{
		logger = Log.getLoggerFor(BandwidthEstimator.class);
	}
	/**
	 * Weight given to a new sample against the running value, used both for loss ratios and for
	 * the bitrate cap; 0.5 weights them equally.
	 */
	private static float smoothingFactor = (float).5;

	/**
	 * -1 means no value reported since the last pause; a reported ratio is a fraction such as
	 * 0.02.
	 */
	private double packetLossUpstream = -1;
	private double packetLossDownstream = -1;
	private long upstreamBitrate = -1;
	private long downstreamBitrate = -1;
	/**
	 * Set only by resume; while it is still -1, update measures duration as now + 1.
	 */
	private long lastEstimateTime = -1;
	private long estimatedDownstreamBitrate;
	/**
	 * A value of zero or below means no cap on the upstream estimate.
	 */
	private long bitrateLimit = -1;
	private long estimatedUpstreamBitrate = -1;
	private long lastOctetsSent;
	private long lastOctetsReceived;

	private void logStats(long currentTime, long duration, double effectivePacketLossUpstream, double effectivePacketLossDownstream, boolean hasUpstreamBitrate, boolean hasDownstreamBitrate)
	{
		String strNow = LongStrings.toText(currentTime);
		String strDuration = LongStrings.toText(duration);
		String strEstimatedUpstreamBitrate = LongStrings.toText(getEstimatedUpstreamBitrate());
		String strActualUpstreamBitrate = LongStrings.toText(upstreamBitrate);
		String strEstimatedDownstreamBitrate = LongStrings.toText(getEstimatedDownstreamBitrate());
		String strActualDownstreamBitrate = LongStrings.toText(downstreamBitrate);
		String strPacketLossUpstream = NumberFormatter.formatDouble(effectivePacketLossUpstream);
		String strPacketLossDownstream = NumberFormatter.formatDouble(effectivePacketLossDownstream);

		if (BandwidthEstimator.logger.isVerboseEnabled())
		{
			if (hasUpstreamBitrate)
			{
				String msg = Strings.formatArray("RTP Bandwidth Estimator: Calculating upstream bitrate stats at {0}. "
												 + "Time interval: {1} ms, "
												 + "previous upstream bitrate estimate: {2} bps, "
												 + "actual upstream bitrate over the time interval: {3} bps, "
												 + "current packet loss ratio on upstream: {4}",
												 new Object[]
				{
					strNow,
					strDuration,
					strEstimatedUpstreamBitrate,
					strActualUpstreamBitrate,
					strPacketLossUpstream
				});

				BandwidthEstimator.logger.verbose(msg); 

			}
			if (hasDownstreamBitrate)
			{
				String msg = Strings.formatArray("RTP Bandwidth Estimator: Calculating downstream bitrate stats at {0}. "
												 + "Time interval: {1} ms, "
												 + "previous downstream bitrate estimate: {2} bps, "
												 + "actual downstream bitrate over the time interval: {3} bps, "
												 + "current packet loss ratio on downstream: {4}",
												 new Object[]
				{
					strNow,
					strDuration,
					strEstimatedDownstreamBitrate,
					strActualDownstreamBitrate,
					strPacketLossDownstream
				});

				BandwidthEstimator.logger.verbose(msg);
			}
		}
	}
	
	/**
	 * Clears only the per-interval inputs; the stored estimates and the octet baselines are kept.
	 */
	private void pause()
	{
		if (BandwidthEstimator.logger.isVerboseEnabled()) 
		{ 
			BandwidthEstimator.logger.verbose(Strings.format("RTP Bandwidth Estimator: Pausing bandwidth stats collection at {0}", LongStrings.toText(Scheduler.now())));
		}

		packetLossDownstream = -1;
		downstreamBitrate = -1;
		packetLossUpstream = -1;
		upstreamBitrate = -1;
		bitrateLimit = -1;
	}
	
	private void setEstimatedDownstreamBitrate(long value)
	{
		estimatedDownstreamBitrate = value;
		if (BandwidthEstimator.logger.isVerboseEnabled()) 
		{
			float mbps = ((float)estimatedDownstreamBitrate)/(1024*1024);
			BandwidthEstimator.logger.verbose(Strings.format("RTP Bandwidth Estimator: Setting estimated downstream bitrate to {0} mbps.", FloatFormatter.toText(mbps)));
		}
	}
	
	private void setEstimatedUpstreamBitrate(long value)
	{
		estimatedUpstreamBitrate = value;
		if (BandwidthEstimator.logger.isVerboseEnabled()) 
		{
			float mbps = ((float)estimatedUpstreamBitrate)/(1024*1024);
			BandwidthEstimator.logger.verbose(Strings.format("RTP Bandwidth Estimator: Setting estimated upstream bitrate to {0} mbps.", FloatFormatter.toText(mbps)));		
		}
	}

	/**
	 * Only in the high-loss branch is the result based on the measured bitrate; the other two
	 * branches work from the previous estimate. For example, loss 0 becomes 0.000001, so a target
	 * of 1,000,000 gives 1,050,000. Loss 0.03 keeps the target. Loss 0.1 with a measured 800,000
	 * gives (1 - 0.05) * 800,000 = 760,000.
	 */
	private long smoothBitrate(long bitrate, long targetBitrate, double packetLoss)
	{
		if (packetLoss == 0)
		{
			packetLoss = 0.000001;
		}
		if (packetLoss < 0.01)
		{
			// increase by 5%
			return (long) (targetBitrate * 1.05);
		}
		else if (packetLoss >= 0.01 && packetLoss <= 0.05)
		{
			// bitrate is within the ideal range
			return targetBitrate;
		}
		else
		{
			// lower the bitrate
			return (long) ((1- packetLoss * 0.5) * bitrate);
		}
	}
	
	/**
	 * update and setPacketLoss synchronize on this object.
	 */
	private java.lang.Object lock;

	public BandwidthEstimator()
	{
		this(-1);
	}

	/**
	 * Seeds only the downstream estimate; a value of zero or below makes the first update take the
	 * measured downstream rate unsmoothed. The upstream estimate always starts at -1.
	 */
	public BandwidthEstimator(long bitrate)
	{
		estimatedDownstreamBitrate = bitrate;

		lock = new java.lang.Object();
		this.setLastOctetsSent(0);
		this.setLastOctetsReceived(0);
	}
	public long getEstimatedDownstreamBitrate()
	{
		return estimatedDownstreamBitrate;
	}

	public long getEstimatedUpstreamBitrate()
	{
		return estimatedUpstreamBitrate;
	}

	public long getLastOctetsReceived()
	{
		return lastOctetsReceived;
	}

	public long getLastOctetsSent()
	{
		return lastOctetsSent;
	}

	/**
	 * Must run after resume, because the interval is measured against the time and counters that
	 * resume saved.
	 */
	void update(long currentOctetsSent, long currentOctetsReceived)
	{
		synchronized (lock)
		{
			long currentTime = Scheduler.now();
			long duration = currentTime - lastEstimateTime;
			
			// A zero duration is accepted but leaves both rates unmeasured for this call, since
			// the division below is skipped.
			if (duration < 0)
			{
				throw new java.lang.RuntimeException(new java.lang.Exception(Strings.formatDetailed("RTP Bandwidth Estimator: unexpected duration for bandwidth estimation. Current time: {0}, last estimate time: {1}, duration: {2}", LongStrings.toText(currentTime), LongStrings.toText(lastEstimateTime), LongStrings.toText(duration))));
			}

			// The octet delta is multiplied by 8 to get bits, then scaled by 1000/duration in ms;
			// 125,000 octets over 1000 ms gives 1,000,000 bits * 1000 / 1000 = 1,000,000 bps. A
			// counter lower than its baseline throws.
			long bytesSent = currentOctetsSent - getLastOctetsSent();
			bytesSent = bytesSent * 8;
			boolean hasUpstreamBitrate = false;
			if (bytesSent > 0)
			{
				if (duration > 0)
				{
					upstreamBitrate = (bytesSent * 1000) / duration;
					hasUpstreamBitrate = true;
				}
			}
			else if (bytesSent < 0)
			{
				throw new java.lang.RuntimeException(new java.lang.Exception(Strings.formatDetailed("RTP Bandwidth Estimator: unexpected number of bytes sent. Octets sent: {0}, last octets sent: {1}, bytesSent: {2}", LongStrings.toText(currentOctetsSent), LongStrings.toText(getLastOctetsSent()), LongStrings.toText(bytesSent))));
			}
			
			long bytesRecv = currentOctetsReceived - getLastOctetsReceived();
			bytesRecv = bytesRecv * 8;
			boolean hasDownstreamBitrate = false;
			if (bytesRecv > 0)
			{
				if (duration > 0)
				{
					downstreamBitrate = (bytesRecv * 1000) / duration;
					hasDownstreamBitrate = true;
				}
			}
			else if (bytesRecv < 0)
			{
				throw new java.lang.RuntimeException(new java.lang.Exception(Strings.formatDetailed("RTP Bandwidth Estimator: unexpected number of bytes received. Octets received: {0}, last octets received: {1}, bytesRecv: {2}", LongStrings.toText(currentOctetsReceived), LongStrings.toText(getLastOctetsReceived()), LongStrings.toText(bytesRecv))));
			}
			
			// If no loss was reported this interval, it counts as zero, so smoothBitrate raises
			// the estimate by 5%.
			double effectivePacketLossUpstream = packetLossUpstream;
			if (packetLossUpstream < 0.0)
			{
				effectivePacketLossUpstream = 0.0;
			}
			
			double effectivePacketLossDownstream = packetLossDownstream;
			if (packetLossDownstream < 0.0)
			{
				effectivePacketLossDownstream = 0.0;
			}

			long effectiveUpstreamBitrate = upstreamBitrate;
			long effectiveDownstreamBitrate = downstreamBitrate;
			
			// detect first estimate case where we don't smooth bitrate
			boolean firstUpstreamEstimate = getEstimatedUpstreamBitrate() <= 0;
			boolean firstDownstreamEstimate = getEstimatedDownstreamBitrate() <= 0;
			// With no earlier estimate (zero or below), the measured rate is stored directly and
			// smoothing is skipped below.
			if (firstUpstreamEstimate && hasUpstreamBitrate)
			{
				setEstimatedUpstreamBitrate(effectiveUpstreamBitrate);
			}
			if (firstDownstreamEstimate && hasDownstreamBitrate)
			{
				setEstimatedDownstreamBitrate(effectiveDownstreamBitrate);
			}
			
			//smooth estimated upstream bitrate
			long estimatedUpstreamBitrate = effectiveUpstreamBitrate;
			// Smoothing compares against the getter value, which is still the previous interval's
			// estimate because of the first-estimate branch above.
			if (hasUpstreamBitrate && !firstUpstreamEstimate)
			{
				estimatedUpstreamBitrate = smoothBitrate(effectiveUpstreamBitrate, getEstimatedUpstreamBitrate(), effectivePacketLossUpstream);
			}
			
			//smooth estimated downstream bitrate
			long estimatedDownstreamBitrate = effectiveDownstreamBitrate;
			if (hasDownstreamBitrate && !firstDownstreamEstimate)
			{
				estimatedDownstreamBitrate = smoothBitrate(effectiveDownstreamBitrate, getEstimatedDownstreamBitrate(), effectivePacketLossDownstream);
			}
			
			// We always want to limit upstream bitrate.
			// There is an edge case where we sent no data while we remained idle.
			hasUpstreamBitrate = hasUpstreamBitrate || (this.bitrateLimit > 0);
			
			// apply bitrate limit value if one is set
			if (this.bitrateLimit > 0)
			{
				// The cap wins when it is lower, or when there is no usable estimate; after an
				// idle interval the local value is the -1 left by pause, so a cap of 500,000
				// becomes the estimate.
				if (estimatedUpstreamBitrate <= 0 || this.bitrateLimit < estimatedUpstreamBitrate)
				{
					estimatedUpstreamBitrate = this.bitrateLimit;
				}
			}

			logStats(currentTime, duration, effectivePacketLossUpstream, effectivePacketLossDownstream, hasUpstreamBitrate, hasDownstreamBitrate);

			if (hasDownstreamBitrate)
			{
				setEstimatedDownstreamBitrate(estimatedDownstreamBitrate);
			}

			if (hasUpstreamBitrate)
			{
				setEstimatedUpstreamBitrate(estimatedUpstreamBitrate);
			}

			// Runs last so the loss and cap values used above do not carry into the next interval.
			pause();
		}
	}

	/**
	 * The first target after a pause is taken as is; later targets are averaged with the current
	 * cap, so a cap of 1,000,000 and a target of 500,000 give 750,000.
	 */
	public void smoothBitrateLimit(long bitrateTarget)
	{
		long effectiveBitrate = bitrateTarget;
		if (this.bitrateLimit > 0)
		{
			effectiveBitrate = (long)(smoothingFactor * effectiveBitrate + (1 - smoothingFactor) * this.bitrateLimit);
		}
		this.bitrateLimit = effectiveBitrate;
	}
	
	public void setLastOctetsReceived(long value)
	{
		lastOctetsReceived = value;
	}
	
	public void setLastOctetsSent(long value)
	{
		lastOctetsSent = value;
	}
	
	/**
	 * Starts an interval: the time and counters stored here are the baseline the next update
	 * measures against.
	 */
	public void resume(long currentOctetsSent, long currentOctetsReceived)
	{
		lastEstimateTime = Scheduler.now();
		if (BandwidthEstimator.logger.isVerboseEnabled()) 
		{ 
			BandwidthEstimator.logger.verbose(Strings.format("RTP Bandwidth Estimator: Resuming bandwidth stats collection at {0}.", LongStrings.toText(lastEstimateTime)));
		}
		setLastOctetsSent(currentOctetsSent);
		setLastOctetsReceived(currentOctetsReceived);
	}
	
	/**
	 * The first ratio in an interval is stored as is; later ones are averaged with it, so 0.02
	 * followed by 0.06 gives 0.04.
	 */
	public void setPacketLoss(double packetLossRatio, boolean isUpstream)
	{
		synchronized (lock)
		{
			if (isUpstream)
			{
				if (packetLossUpstream < 0)
				{
					packetLossUpstream = packetLossRatio;
				}
				else
				{
					packetLossUpstream = smoothingFactor * packetLossRatio + (1 - smoothingFactor) * packetLossUpstream;
				}
			}
			else
			{
				if (packetLossDownstream < 0)
				{
					packetLossDownstream = packetLossRatio;
				}
				else
				{
					packetLossDownstream = smoothingFactor * packetLossRatio + (1 - smoothingFactor) * packetLossDownstream;
				}
			}
		}
	}
}
