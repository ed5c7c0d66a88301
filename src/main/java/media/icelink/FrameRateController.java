/*
 * Thins a video frame stream to the output frame rate that getOutputFrameRate reports, passing
 * frames on with raiseFrame. A rate of -1 passes every frame and 0 drops every frame. Any other
 * rate passes a frame only when the smoothed gap between passed frames reaches the minimum period.
 */
package media.icelink;

public class FrameRateController extends FrameRatePipe
{

public FrameRateController(VideoFormat format)
{
	super(format);
}

private long lastFrameTime2 = -1;
private SmoothedAverage limiter;

@Override
protected void processFrame(EventArgs e2, VideoFrame value)
{
	// Apply the frame rate limit.
	double frameRate = getOutputFrameRate();
	double minUpdatePeriod;
	if (frameRate == -1)
	{
		lastFrameTime2 = -1;
		raiseFrame(e2);
	}
	else if (frameRate == 0)
	{
		// Do nothing.
	}
	else
	{
		// The minimum period is 10,000,000 divided by the rate, in Stopwatch.now units; for
		// example, 30 gives about 333333.33.
		minUpdatePeriod = (1000 * 10000) / frameRate;
		if (limiter == null)
			limiter = new SmoothedAverage(SmoothedAverage.getDefaultWeight(), minUpdatePeriod);

		long now = Stopwatch.now();
		// The first frame after a reset is always passed and sets the reference time.
		if (lastFrameTime2 == -1)
		{
			lastFrameTime2 = now;
			raiseFrame(e2);
		}
		else
		{
			long diff = (now - lastFrameTime2);
			// computeNext previews the smoothed gap with this sample included, and only a passed
			// frame's gap is added. A dropped frame keeps the old reference time, so the next gap
			// grows until it qualifies.
			if (limiter.computeNext(diff) >= minUpdatePeriod)
			{
				limiter.addSample(diff);
				lastFrameTime2 = now;
				raiseFrame(e2);
			}
		}
	}
}

@Override
protected void onAfterFrameRateChange(double oldFrameRate, double newFrameRate)
{
	super.onAfterFrameRateChange(oldFrameRate, newFrameRate);
	// The limiter was built with the old period, so it is dropped and rebuilt on the next frame.
	limiter = null;
}

@Override
protected void onDestroy()
{
}

@Override
public String getDescription()
{
	return "Frame-Rate Controller";
}


}
