/*
 * Keeps the candidate pairs of a connectivity-check run in three stages, all guarded by one lock
 * that the caller supplies. registerPair puts pairs in a waiting map keyed by toString.
 * enqueueSortedPair, reached through updatePairState or removePair, moves a pair into a list
 * sorted by priority and sets it Waiting. A triggered list is served ahead of that sorted order by
 * pollWaitingPair. getPairs, findPair and the state queries read across all stages.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

class CandidatePairQueue {
	/**
	 * Served before sortedPairs; pollWaitingPair drops entries that are no longer Waiting.
	 */
	private ArrayList<CandidatePair> triggeredPairs = new ArrayList<CandidatePair>();
	/**
	 * Kept in descending priority; changed only by enqueueSortedPair and clear.
	 */
	private ArrayList<CandidatePair> sortedPairs = new ArrayList<CandidatePair>();
	private HashMap<String, CandidatePair> validatedPairs = new HashMap<String, CandidatePair>();
	private HashMap<String, CandidatePair> pairsByKey = new HashMap<String, CandidatePair>();
	/**
	 * Java monitors are reentrant, so removePair can call enqueueSortedPair while holding this
	 * lock.
	 */
	private Object lock;

	public CandidatePairQueue(Object lockObj) {
		lock = lockObj;
	}

	/**
	 * The first registration under a key wins: a later, unequal pair with that key is disposed.
	 * Only newly stored pairs are activated.
	 */
	void registerPair(CandidatePair candidatePair) {
		synchronized (lock) {
			String key = candidatePair.toString();
			
			// Check if the pair is already waiting in the list.
			ValueHolder2<CandidatePair> holder = new ValueHolder2<CandidatePair>(null);
			boolean found = MapUtil.getIfPresent(pairsByKey, key, holder);
			CandidatePair otherCandidatePair = holder.getValue();
			if (found) {
				// Check to see if the current pair is the same as the replacement.
				if (!Collections2.isEqual(candidatePair, otherCandidatePair)) {
					candidatePair.dispose();
				}
			} else {
				// Otherwise add the candidate pair.
				MapUtil.asMap(pairsByKey);
				MapUtil.putEntry(pairsByKey, key, candidatePair);
				
				candidatePair.activate();
			}
		}
	}
	
	public boolean enqueueSortedPair(CandidatePair pair) {
		boolean result = false;

		// The base candidate replaces a server-reflexive local candidate before the key is built,
		// so the pair is stored under its base.
		if (Collections2.isEqual(pair.getLocalCandidate().getType(), CandidateType.ServerReflexive)) {
			ReflexiveCandidate candidate = ((ReflexiveCandidate)pair.getLocalCandidate());
			pair.setLocalCandidate(candidate.getBaseCandidate());
		}

		synchronized (lock) {
		String key = pair.toString();
		ValueHolder2<CandidatePair> holder = new ValueHolder2<CandidatePair>(null);
		boolean found = MapUtil.getIfPresent(validatedPairs, key, holder);
		CandidatePair otherCandidatePair = holder.getValue();
		// A different pair under the same key replaces the old one only if the old one is Closed
		// or Failed. Otherwise the newcomer is disposed and false is returned.
		if (found) {
			if (!Collections2.isEqual(otherCandidatePair, pair)) {
				if (Collections2.isEqual(otherCandidatePair.getState(), CandidatePairState.Closed) || Collections2.isEqual(otherCandidatePair.getState(), CandidatePairState.Failed)) {
					sortedPairs.remove(otherCandidatePair);
				} else {
					pair.dispose();
					return false;
				}
			}
		}
		
			boolean inserted = false;
			int insertIndex = 0;
			// Inserts before the first pair whose priority is not higher, so a newcomer goes ahead
			// of equal priorities: 9,5,3 plus a new 5 gives 9,5(new),5,3.
			while (!inserted && insertIndex < Lists.size(sortedPairs)) {
				Lists.identity(sortedPairs);
				if (sortedPairs.get(insertIndex).getPriority() <= pair.getPriority()) {
					if (!sortedPairs.contains(pair)) {
						Lists.insertAt(sortedPairs, insertIndex, pair);
					}
					
					inserted = true;
				} else {
					insertIndex += 1;
				}
			}
			
			if (!inserted && !sortedPairs.contains(pair)) {
				sortedPairs.add(pair);
			}

			// Runs even when the pair was already listed, which makes it pollable again.
			pair.setState(CandidatePairState.Waiting);
			
			MapUtil.asMap(validatedPairs);
			MapUtil.putEntry(validatedPairs, key, pair);
		}
		result = true;
		
		return result;
	}

	/**
	 * For a triggered call, a New pair is enqueued and leaves the waiting map, and the branches
	 * below then apply. An InProgress pair is cancelled and a Failed pair retried; both are reset
	 * to Waiting and listed as triggered. Otherwise, any pair not Succeeded is listed as triggered
	 * and re-enqueued.
	 */
	public void updatePairState(CandidatePair candidateCandidatePair, boolean triggered) {
		if (triggered) {
			if (Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.New)) {
				candidateCandidatePair.setListener(null);

				candidateCandidatePair.setNominated(false);
				
				String key = candidateCandidatePair.toString();
				// Enqueue the pair for checks.
				enqueueSortedPair(candidateCandidatePair);
				
				// Remove from waiting candidate pairs.
				synchronized (lock) {
					MapUtil.removeKey(pairsByKey, key);
				}
			}

			if (Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.Waiting)) {
				synchronized (lock) {
					if (!triggeredPairs.contains(candidateCandidatePair)) {
						triggeredPairs.add(candidateCandidatePair);
					}
				}
			} else if (Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.InProgress)) {
				candidateCandidatePair.cancel();
				synchronized (lock) {
					if (!triggeredPairs.contains(candidateCandidatePair))
						triggeredPairs.add(candidateCandidatePair);
				}
				candidateCandidatePair.setState(CandidatePairState.Waiting);
			} else if (Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.Failed)) {
				synchronized (lock) {
					if (!triggeredPairs.contains(candidateCandidatePair))
						triggeredPairs.add(candidateCandidatePair);
				}
				candidateCandidatePair.setState(CandidatePairState.Waiting);
			}
		}
		
		else {
			if (!Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.Succeeded)) {
				if (Collections2.isEqual(candidateCandidatePair.getLocalCandidate().getType(), CandidateType.Relayed)) {
					candidateCandidatePair.activate();
				}
				
				synchronized (lock) {
					if (!triggeredPairs.contains(candidateCandidatePair)) {
						triggeredPairs.add(candidateCandidatePair);
					}
				}
				
				candidateCandidatePair.setNominated(false);
				
				enqueueSortedPair(candidateCandidatePair);
			}
		}
	}

	/**
	 * validatedPairs needs no dispose loop because every value in it was inserted into
	 * sortedPairs.
	 */
	public void clear() {
		synchronized (lock) {
			for (CandidatePair pair : triggeredPairs) {
				pair.dispose();
			}
			triggeredPairs.clear();
			for (CandidatePair pair : sortedPairs) {
				pair.dispose();
			}
			sortedPairs.clear();
			validatedPairs.clear();
			for (CandidatePair pair : MapUtil.values(pairsByKey)) {
				pair.dispose();
			}
			pairsByKey.clear();
		}
	}
	
	/**
	 * The second holder starts out holding the validated match, so the result comes from whichever
	 * lookup set it last.
	 */
	public CandidatePair findPair(Candidate local, Candidate remote) {
		synchronized (lock) {
			String key = CandidatePair.createKey(local, remote);
			ValueHolder2<CandidatePair> validatedHolder = new ValueHolder2<CandidatePair>(null);
			MapUtil.getIfPresent(validatedPairs, key, validatedHolder);
			CandidatePair pair = validatedHolder.getValue();
			ValueHolder2<CandidatePair> waitingHolder = new ValueHolder2<CandidatePair>(pair);
			MapUtil.getIfPresent(pairsByKey, key, waitingHolder);
			return waitingHolder.getValue();
		}
	}
	
	public boolean hasSucceededPair() {
		synchronized (lock) {
			for (CandidatePair pair : sortedPairs) {
				if (Collections2.isEqual(pair.getState(), CandidatePairState.Succeeded)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Builds a new array: sorted pairs first, then triggered and registered pairs whose key is not
	 * validated.
	 */
	public CandidatePair[] getPairs() {
		ArrayList<CandidatePair> pairs = new ArrayList<CandidatePair>();
		synchronized (lock) {
			Lists.addAll(pairs, sortedPairs);
			for (CandidatePair pair : triggeredPairs) {
				String key = pair.toString();
				if (!validatedPairs.containsKey(key)) {
					pairs.add(pair);
				}
			}
			for (CandidatePair pair : MapUtil.values(pairsByKey)) {
				String key = pair.toString();
				if (!validatedPairs.containsKey(key)) {
					pairs.add(pair);
				}
			}
		}
		return pairs.toArray(new CandidatePair[0]);
	}
	
	/**
	 * An empty list, or one holding only pairs in other states such as Failed or Closed, gives
	 * false.
	 */
	public boolean hasPendingPairs() {
		synchronized (lock) {
			for (CandidatePair pair : sortedPairs) {
				if (Collections2.isEqual(pair.getState(), CandidatePairState.InProgress)
						|| Collections2.isEqual(pair.getState(), CandidatePairState.Succeeded)
						|| Collections2.isEqual(pair.getState(), CandidatePairState.Waiting)
						|| Collections2.isEqual(pair.getState(), CandidatePairState.New)) {
					return true;
				}
			}
			return false;
		}
	}

	public CandidatePair pollWaitingPair() {
		CandidatePair nextPair = null;

		// Grab the next triggered waiting pair.
		boolean hasWaitingCheck = false;
		synchronized (lock) {
			ArrayList<CandidatePair> pairsToRemove = new ArrayList<CandidatePair>();
			int triggeredIndex = 0;
			// Every pair scanned is removed after the loop, the Waiting one included: [A Failed, B
			// Waiting, C Waiting] returns B and leaves [C]. If none is Waiting, the list ends
			// empty.
			while (!hasWaitingCheck && triggeredIndex < Lists.size(triggeredPairs)) {
				Lists.identity(triggeredPairs);
				if (Collections2.isEqual(triggeredPairs.get(triggeredIndex).getState(), CandidatePairState.Waiting)) {
					Lists.identity(triggeredPairs);
					nextPair = triggeredPairs.get(triggeredIndex);
					hasWaitingCheck = true;
					pairsToRemove.add(nextPair);
				} else {
					Lists.identity(triggeredPairs);
					pairsToRemove.add(triggeredPairs.get(triggeredIndex));
				}

				triggeredIndex += 1;
			}
			for (CandidatePair pairToRemove : pairsToRemove) {
				triggeredPairs.remove(pairToRemove);
			}
		}

		// The sorted pair returned stays listed, so it comes back until its state leaves Waiting.
		if (!hasWaitingCheck) {
			// Grab the next sorted waiting pair.
			synchronized (lock) {
				int sortedIndex = 0;
				while (!hasWaitingCheck && sortedIndex < Lists.size(sortedPairs)) {
					Lists.identity(sortedPairs);
					if (Collections2.isEqual(sortedPairs.get(sortedIndex).getState(), CandidatePairState.Waiting)) {
						Lists.identity(sortedPairs);
						nextPair = sortedPairs.get(sortedIndex);
						hasWaitingCheck = true;
					}
					sortedIndex += 1;
				}
			}
		}

		return nextPair;
	}
	
	/**
	 * Returns the enqueue result for a still-New pair and false otherwise; the key leaves the
	 * waiting map either way.
	 */
	boolean removePair(CandidatePair candidateCandidatePair) {
		boolean result = false;
		
		synchronized (lock) {
			result = false;
			String key = candidateCandidatePair.toString();
			if (Collections2.isEqual(candidateCandidatePair.getState(), CandidatePairState.New)) {
				result = enqueueSortedPair(candidateCandidatePair);
			}
			
			MapUtil.removeKey(pairsByKey, key);
		}

		candidateCandidatePair.setListener(null);

		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		
		synchronized (lock) {
			for (CandidatePair candidatePair : sortedPairs) {
				StringBuilderUtil.append(str, Format.concat(candidatePair.toString(), "\n"));
			}
			for (CandidatePair candidatePair : MapUtil.values(pairsByKey)) {
				StringBuilderUtil.append(str, Format.concat(candidatePair.toString(), "\n"));
			}
		}
		
		// Lists sorted pairs, then registered pairs, one per line.
		return Format.trimEnd(str.toString(), new char [] { '\n' });
	}

}
