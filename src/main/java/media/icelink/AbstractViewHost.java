/*
 * Hands each rendered video frame to the subclass's drawFrame, starting a stopwatch on the first
 * frame and stopping it when resources are released.
 */
package media.icelink;

public abstract class AbstractViewHost<T> extends MediaTrackBase implements ViewProvider<T>
 {
protected void render(EventArgs e, VideoFrame data)
{
	if(resource == null)
	{
		resource = new Stopwatch();
		resource.start();
	}
	drawFrame(data);
}

private Stopwatch resource;

public void setSuspended(boolean suspended)
{
}

public abstract T getView();

protected abstract void drawFrame(VideoFrame frame);

public AbstractViewHost(VideoFormat format)
{
	super(format);
}

@Override
protected void releaseResources()
{
	if(resource != null)
	{
		resource.stop();
		// Clearing it lets the next render start a fresh stopwatch.
		resource = null;
	}
}
}
