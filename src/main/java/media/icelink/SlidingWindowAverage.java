/*
 * Keeps the integer mean of the last lookback samples in a ring buffer, updating a running sum
 * instead of summing the whole window each time.
 */
package media.icelink;

class SlidingWindowAverage 
{
	private int lookback;
	private int[] samples;
	private int index;
	private long sum;
	private int count;
	private int average;
	
	private void setAverage(int value)
	{
		average = value;
	}

	public SlidingWindowAverage(int lookback)
	{
		sum = 0;
		index = 0;
		
		if (lookback < 1) 
		{ 
			throw new java.lang.RuntimeException(new java.lang.Exception("Lookback must be a positive integer.")); 
		}

		// Stays -1 until the first sample is added.
		this.setAverage(-1);
		this.lookback = lookback;
		samples = new int[lookback];

		for (int i = 0; i < ArrayLengths.intArrayLength(samples); i++)
		{
			samples[i] = 0;
		}
	}

	
	public void addSample(int value)
	{
		// Subtracts the value being overwritten. With lookback 3, the samples 3, 6, 9 give 6, and
		// adding 12 drops 3 for 27 / 3 = 9. Before the window fills, 3 then 6 gives 9 / 2 = 4
		// after truncation.
		sum -= samples[index];
		samples[index] = value;
		sum += value;
		index = (index + 1) % lookback;

		// The first samples will be divided by the number of available
		// samples instead of the entire window size.
		if (count < lookback)
		{
			count += 1;
		}
		setAverage((int)(sum / count));
	}

	public int getAverage()
	{
		return average;
	}
}
