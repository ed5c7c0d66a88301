package media.icelink;

/// 
/// Statistics of the pool system.
/// 
public class PoolStatistics { 

	/**
	 * Counters are read one at a time, so a derived rate may mix values taken at different
	 * moments.
	 */
	AtomicCounter hits;
	AtomicCounter misses;
	AtomicCounter activePools;
	AtomicCounter wastedPadding;
	AtomicCounter totalSize;
	AtomicCounter pendingSize;

	PoolStatistics() {
		hits = new AtomicCounter();
		misses = new AtomicCounter();
		activePools = new AtomicCounter();
		wastedPadding = new AtomicCounter();
		totalSize = new AtomicCounter();
		pendingSize = new AtomicCounter();
	}

	///
	/// Gets the number of active pools in the system.
	/// 
	public int getActivePools() {
		return activePools.get();
	}

	///
	/// Gets the percentage of allocations that were satisfied by the pooling system.
	/// 
	public double getHitRate() {
		// With no requests this divides 0 by 0 and returns NaN. Example: 30 hits out of 40
		// requests gives 75.0.
		return ((double)hits.get() / (double)getTotalRequests()) * 100;
	}

	///
	/// Gets the percentage of allocations that were not satisfied by the pooling system.
	/// 
	public double getMissRate() {
		// Subtracts the active pool count from misses before dividing. Example: 10 misses, 4 pools
		// and 50 requests give 12.0. It is NaN with no requests.
		return ((double)(misses.get() - activePools.get()) / (double)getTotalRequests()) * 100;
	}

	///
	/// Gets the number of bytes that are currently wasted due to padding for memory alignment.
	/// 
	public int getWastedPadding() {
		return wastedPadding.get();
	}

	///
	/// Gets the number of bytes allocated by the pooling system which are currently not in use.
	/// 
	public int getPendingSize() {
		return pendingSize.get();
	}

	///
	/// Gets the number of allocations (successful or not) that have been requested by the system
	/// 
	public int getTotalRequests() {
		return hits.get() + misses.get();
	}

	///
	/// Gets the number of bytes allocated by the pooling system.
	/// 
	public int getTotalSize() {
		return totalSize.get();
	}

	///
	/// Gets the number of active pools in the system.
	/// 
	public int getTotalPools() {
		// Reads the same counter as getActivePools.
		return activePools.get();
	}

	///
	/// Returns a string representation of this PoolStatistics.
	/// 
	/// @return A string representation of this PoolStatistics.
	@Override
	public String toString() {
		return Strings.format("Hits: {0}, Misses: {1}, TotalPools: {2}, ActivePools: {3}, PendingSize: {4}, TotalSize:{5}, WastedPadding: {6}",
				new Object[] {
				NumberFormatter.formatDouble(this.getHitRate()),
				NumberFormatter.formatDouble(this.getMissRate()),
				IntegerFormatter.format(this.getTotalPools()),
				IntegerFormatter.format(this.getActivePools()),
				IntegerFormatter.format(this.getPendingSize()),
				IntegerFormatter.format(this.getTotalSize()),
				IntegerFormatter.format(this.getWastedPadding())
				});
	}
}
