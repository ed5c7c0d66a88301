/*
 * Reorders incoming frames by the value their getDuration returns, which this code treats as a
 * sequence number, and hands them to a callback in order. push delivers a frame at once when it
 * directly follows the last delivered one; otherwise it buffers the frame sorted and pinned, and
 * records one Gap per missing number. releaseOrdered then forces out the oldest buffered frame
 * once the buffered span exceeds getDelay, skipping its gaps. In adaptive mode, push also returns
 * the missing numbers whose gaps are due. lastSequence and lastTimestamp link all of these steps.
 */
package media.icelink;

import java.util.ArrayList;

class JitterBuffer2<TFrame extends MediaFrame<TBuffer, TBufferCollection, TFormat, TFrame>, TBuffer extends MediaBuffer<TFormat, TBuffer>, TBufferCollection extends FrameBufferCollection<TBuffer, TBufferCollection, TFormat>, TFormat extends FormatBase<TFormat>>
{

	//=====================================
	// PRIVATE
	
	private ArrayList<TFrame> frames = new ArrayList<TFrame>();
	/**
	 * One Gap per missing sequence number, recorded in ascending runs as frames are appended.
	 */
	private ArrayList<Gap> gaps = new ArrayList<Gap>();
	/**
	 * Delay components combined by getDelay; minDelay and maxDelay use -1 for unset, which the
	 * constructor sets.
	 */
	private long baseDelay;
	private long targetDelay;
	private long maxDelay;
	private long minDelay;
	private boolean adaptive;
	private long adaptiveDelay;
	/**
	 * Stays -1 until the first frame is delivered; push uses this to detect the first frame, and
	 * deliver updates it together with lastTimestamp.
	 */
	private long lastSequence = -1;
	private long lastTimestamp = -1;
	/**
	 * Counters incremented only here: early frames at or behind lastSequence, duplicates already
	 * buffered, gaps filled by late frames, and gaps dropped by skipGaps.
	 */
	private long earlyCount = 0;
	private long duplicateCount = 0;
	private long recoveredCount = 0;
	private long skippedCount = 0;
	private int clockRate;
	/**
	 * Receives each frame in delivery order.
	 */
	private Callback2<TFrame> handler;
	
	/**
	 * Release frames in order.
	 */
	private boolean releaseOrdered()
	{
		boolean output;
		
		// The list is kept ascending, so first is the oldest buffered sequence and last is the
		// newest.
		TFrame first = peekFirst();
		TFrame last = peekLast();
		
		if (first == null || last == null)
		{
			output = false;
		}
		else
		{
			output = true;
			
			while (first != null && last != null)
			{
				// The span from the last delivered end time to the newest buffered end time,
				// scaled by getMillisScale over clockRate; e.g. a span of 9000 at clockRate 90000
				// with a scale of 1000 gives 100.
				long milliseconds = (last.getEndTime() - lastTimestamp) * TimeUnits.getMillisScale() / clockRate;
				
				// Once the span exceeds getDelay, the oldest frame is released even though earlier
				// numbers are missing: its gaps from lastSequence + 1 are skipped first, and
				// releaseNext then drains any consecutive frames behind it.
				if (milliseconds > getDelay())
				{
					skipGaps(lastSequence + 1, first.getDuration());
					removeFrame(first.getDuration());
					deliver(first);
					// Unpinning balances the pinBuffers call made when push buffered the frame.
					first.getPrimaryBuffer().unpinBuffers();
					
					while (releaseNext()) {}
					
					first = peekFirst();
					last = peekLast();
				}
				else
				{
					first = null;
					last = null;
				}
			}
		}
	
		return output;
	}
	
	/**
	 * Release the next sequential frame.
	 */
	private boolean releaseNext()
	{
		boolean output = true;
		
		TFrame frame = peekFirst();
		if (frame == null)
		{
			output = false;
		}
		else if (frame.getDuration() - lastSequence == 1)
		{
			removeFrame(frame.getDuration());
			deliver(frame);
			frame.getPrimaryBuffer().unpinBuffers();
		}
		else
		{
			output = false;
		}
	
		return output;
	}
	
	/**
	 * Remove a specific frame.
	 */
	private boolean removeFrame(long value)
	{
		boolean output = false;
		
		for (int i = 0; i < Lists.size(frames); i++)
		{
			// Removes the first frame whose sequence matches and returns false if none does.
			if (Lists.identity(frames).get(i).getDuration() == value)
			{
				Lists.removeAt(frames, i);
				output = true;
				break;
			}
		}
	
		return output;
	}
	
	/**
	 * Peek at the first frame.
	 */
	private TFrame peekFirst()
	{
		if (Lists.size(frames) == 0)
		{
			return null;
		}
		else
		{
			return Lists.identity(frames).get(0);
		}
	}
	
	/**
	 * Peek at the last frame.
	 */
	private TFrame peekLast()
	{
		if (Lists.size(frames) == 0)
		{
			return null;
		}
		else
		{
			return Lists.identity(frames).get(Lists.size(frames) - 1);
		}
	}
	
	/**
	 * Add gaps to internal list.
	 */
	private void addGaps(long start, long stop)
	{
		// Adds one Gap per number in [start, stop); e.g. start 5 and stop 8 add gaps 5, 6 and 7.
		for (long i = start; i < stop; i++)
		{
			gaps.add(new Gap(i));
		}
	}
	
	/**
	 * Deliver a frame.
	 */
	private void deliver(TFrame frame)
	{
		// Records the frame's sequence and end time before invoking the handler, so later ordering
		// and span checks measure from this frame.
		lastSequence = frame.getDuration();
		lastTimestamp = frame.getEndTime();
		handler.invoke(frame);
	}
	
	/**
	 * Remove a specific gap.
	 */
	private boolean removeGap(long sequence)
	{
		boolean gapRemoved = false;
		
		// Gaps are looked up only while frames are buffered; with none buffered, nothing is
		// removed or counted.
		if (Lists.size(frames) != 0)
		{
			for (int i = 0; i < Lists.size(gaps); i++)
			{
				if (Lists.identity(gaps).get(i).getStart() == sequence)
				{
					Lists.removeAt(gaps, i);
					recoveredCount++;
					gapRemoved = true;
					break;
				}
			}
		}
		return gapRemoved;
	}
	
	/**
	 * Identify due packets from gaps, mark them recovered, and return the list of missing packets.
	 */
	private long[] collectMissing(long nowTicks)
	{
		long[] output = null;
		
		// Missing numbers are reported only when frames are buffered and adaptive mode is on.
		if (hasFrames() && isAdaptive())
		{
			ArrayList<Long> missingList = null;
			
			for (int i = 0; i < Lists.size(gaps); i++)
			{
				Gap gap = Lists.identity(gaps).get(i);
				
				// A due gap is reported and marked recovered but stays in the list, so later calls
				// rely on isDue to avoid reporting it again.
				if (gap.isDue(nowTicks, getAdaptiveDelay(), getDelay()))
				{
					if (missingList == null)
					{
						missingList = new ArrayList<Long>();
					}
					
					missingList.add(gap.getStart());
					gap.markRecovered(nowTicks);
				}
			}
			
			// Returns null rather than an empty array when no gap is due.
			if (missingList == null)
			{
				output = null;
			}
			else
			{
				output = CommonUtils.toLongArray(missingList);
			}
		}
	
		return output;
	}
	
	/**
	 * Add frame to the internal list, sorted by sequence.
	 */
	private boolean insertFrame(TFrame frame)
	{
		boolean inserted = false;
		
		// last starts at lastSequence, so with an empty list any gap is measured from the last
		// delivered frame.
		long last = lastSequence;
		
		for (int i = 0; i < Lists.size(frames); i++)
		{
			last = Lists.identity(frames).get(i).getDuration();
			
			if (last == frame.getDuration())
			{
				// duplicate packet.
				duplicateCount++;
				return false;
			}
			else if (last > frame.getDuration())
			{
				// Inserting before the first larger sequence keeps the list ascending, and the gap
				// for this number is removed as recovered.
				Lists.insertAt(frames, i, frame);
				removeGap(frame.getDuration());
				inserted = true;
				break;
			}
		}
		
		if (!inserted)
		{
			// append at the end and record any gaps before it.
			frames.add(frame);
			// e.g. the last buffered sequence is 10 and the incoming one is 14: gapCount is 4, so
			// gaps 11, 12 and 13 are added.
			long gapCount = frame.getDuration() - last;
			if (gapCount > 1)
			{
				addGaps(last + 1, frame.getDuration());
			}
			inserted = true;
		}
		
		return inserted;
	}
	
	/**
	 * Skip gaps in the dejittering.
	 */
	private boolean skipGaps(long start, long stop)
	{
		boolean gapSkipped = false;
		
		for (int i = 0; i < Lists.size(gaps); i++)
		{
			if (Lists.identity(gaps).get(i).getStart() == start)
			{
				// Removes stop - start entries at the matched index, each removal shifting the
				// next gap into place; e.g. start 8 and stop 11 remove three entries.
				for (long j = start; j < stop; j++)
				{
					Lists.removeAt(gaps, i);
					skippedCount++;
				}
				gapSkipped = true;
				break;
			}
		}
	
		return gapSkipped;
	}
	
	//=====================================
	// PUBLIC
	
	public long getBaseDelay()
	{
		return baseDelay;
	}

	/**
	 * Gets the current delay, bounded by the minimum and maximum delay when they are set.
	 */
	public long getDelay()
	{
		long delay;
		
		// e.g. target 100, base 20 and adaptive 30 give 150 in adaptive mode; a max of 120, when
		// set, lowers this to 120.
		if (isAdaptive())
		{
			delay = getTargetDelay() + getBaseDelay() + getAdaptiveDelay();
		}
		else
		{
			delay = getTargetDelay() + getBaseDelay();
		}
		
		if (getMinDelay() != -1)
		{
			delay = MathUtils.maxLong(delay, getMinDelay());
		}
		
		if (getMaxDelay() != -1)
		{
			delay = MathUtils.minLong(delay, getMaxDelay());
		}
		
		return delay;
	}
	
	public boolean hasFrames()
	{
		boolean hasFrames;
		
		hasFrames = (Lists.size(frames) != 0);
		
		return hasFrames;
	}
	
	public long getTargetDelay()
	{
		return targetDelay;
	}
	
	public long getMaxDelay()
	{
		return maxDelay;
	}

	public long getMinDelay()
	{
		return minDelay;
	}

	public boolean isAdaptive()
	{
		return adaptive;
	}
	
	public long getAdaptiveDelay()
	{
		return adaptiveDelay;
	}
	
	/**
	 * Create a new instance of the <see cref="JitterBuffer2" /> class.
	 */
	public JitterBuffer2(int clockRate, Callback2<TFrame> handler)
	{
		this.clockRate = clockRate;
		this.handler = handler;
		// Both bounds start at -1, meaning unset, so getDelay is unbounded until they are set.
		setMinDelay(-1);
		setMaxDelay(-1);
	}
	
	/**
	 * Push a frame. Returns the missing sequence numbers that are due, or null.
	 */
	public long[] push(TFrame frame, long nowTicks)
	{
		long[] output = null;
		
		// The first frame is delivered at once, and the call returns null without any gap checks.
		if (lastSequence == -1)
		{
			// first packet.
			deliver(frame);
		}
		else
		{
			long sequenceGap = frame.getDuration() - lastSequence;
			
			// A frame at or behind lastSequence is only counted and then dropped.
			if (sequenceGap <= 0)
			{
				// out of order packet.
				earlyCount++;
			}
			else if (sequenceGap == 1)
			{
				// immediate packet.
				removeGap(frame.getDuration());
				// A frame one past lastSequence is delivered directly after its gap entry is
				// cleared, and releaseNext then delivers any buffered successors.
				deliver(frame);
				while (releaseNext());
			}
			else if (insertFrame(frame))
			{
				// A buffered frame stays pinned until it is released; a duplicate rejected by
				// insertFrame is not pinned.
				frame.getPrimaryBuffer().pinBuffers();
			}
			
			// Runs after every push except the first, so a gap that is never filled is eventually
			// skipped once the buffered span exceeds the delay.
			releaseOrdered();
			
			output = collectMissing(nowTicks);
		}
	
		return output;
	}
	
	public void setBaseDelayFrames(int value)
	{
		// Converts a frame count to ticks through TimeUnits.getFrameTicks; the target and adaptive
		// frame setters convert the same way.
		setBaseDelay(value * TimeUnits.getFrameTicks());
	}
	
	public void setBaseDelay(long value)
	{
		baseDelay = value;
	}
	
	public void setTargetDelayFrames(int value)
	{
		setTargetDelay(value * TimeUnits.getFrameTicks());
	}
	
	public void setTargetDelay(long value)
	{
		targetDelay = value;
	}
	
	public void setMaxDelay(long value)
	{
		maxDelay = value;
	}
	
	public void setMinDelay(long value)
	{
		minDelay = value;
	}
	
	public void setAdaptive(boolean value)
	{
		adaptive = value;
	}
	
	public void setAdaptiveDelayFrames(int value)
	{
		setAdaptiveDelay(value * TimeUnits.getFrameTicks());
	}

	public void setAdaptiveDelay(long value)
	{
		adaptiveDelay = value;
	}
}
