/*
 * Computes a rectangle, in source pixel coordinates, that has the destination's aspect ratio and
 * is centred on the source. Contain trims the longer source axis so the result lies inside the
 * source. Cover extends the shorter axis so the result reaches past the source edges, giving a
 * negative offset. Equal ratios or any other mode return the whole source at offset 0,0.
 */
package media.icelink;

public class Bounds {

	public static Bounds fit(ScaleMode scaleMode, int sourceWidth, int sourceHeight, int destWidth, int destHeight)
	{
		int resultWidth = sourceWidth, resultHeight = sourceHeight, resultX = 0, resultY = 0;
		// Any zero dimension would divide by zero in the ratio math below, so those inputs take
		// the separate branch at the end.
		if (sourceWidth != 0 && sourceHeight != 0 && destWidth != 0 && destHeight != 0)
		{
			if (Asn1Utils.areEqual(scaleMode, ScaleMode.Contain))
			{
				float sourceAspectRatio = (float)sourceWidth / sourceHeight;
				float destAspectRatio = (float)destWidth / destHeight;
				// Example: a 1920x1080 source and a 4x3 destination give a width of (int)(1080 *
				// 1.3333) = 1440 and x = (1920 - 1440) / 2 = 240.
				if (sourceAspectRatio > destAspectRatio)
				{
					resultWidth = (int)(sourceHeight * destAspectRatio);
					resultHeight = sourceHeight;
					resultX = (sourceWidth - resultWidth) / 2;
					resultY = 0;
				}
				else if (sourceAspectRatio < destAspectRatio)
				{
					resultWidth = sourceWidth;
					resultHeight = (int)(sourceWidth / destAspectRatio);
					resultX = 0;
					resultY = (sourceHeight - resultHeight) / 2;
				}
			}
			else if (Asn1Utils.areEqual(scaleMode, ScaleMode.Cover))
			{
				float sourceAspectRatio = (float)sourceWidth / sourceHeight;
				float destAspectRatio = (float)destWidth / destHeight;
				// Example: a 1080x1080 source and a 16x9 destination give a width of (int)(1080 *
				// 1.7778) = 1920 and x = (1080 - 1920) / 2 = -420.
				if (sourceAspectRatio < destAspectRatio)
				{
					resultWidth = (int)(sourceHeight * destAspectRatio);
					resultHeight = sourceHeight;
					resultX = (sourceWidth - resultWidth) / 2;
					resultY = 0;
				}
				else if (sourceAspectRatio > destAspectRatio)
				{
					resultWidth = sourceWidth;
					resultHeight = (int)(sourceWidth / destAspectRatio);
					resultX = 0;
					resultY = (sourceHeight - resultHeight) / 2;
				}
			}
		}
		else
		{
			// A dimension with a zero on either side collapses to zero size, centered
			resultWidth = sourceWidth != 0 && destWidth != 0 ? sourceWidth : 0;
			resultHeight = sourceHeight != 0 && destHeight != 0 ? sourceHeight : 0;
			// Example: a source width of 640 with a destination width of 0 gives width 0 at x =
			// 320, the middle of the source.
			resultX = sourceWidth != 0 && destWidth != 0 ? 0 : sourceWidth / 2;
			resultY = sourceHeight != 0 && destHeight != 0 ? 0 : sourceHeight / 2;
		}
		return new Bounds(resultX, resultY, resultWidth, resultHeight);
	}

	private int x;
	public int getX() { return this.x; }
	public void setX(int value) { this.x = value; }

	private int y;
	public int getY() { return this.y; }
	public void setY(int value) { this.y = value; }

	private int width;
	public int getWidth() { return this.width; }
	public void setWidth(int value) { this.width = value; }

	private int height;
	public int getHeight() { return this.height; }
	public void setHeight(int value) { this.height = value; }

	public void setTag(String value) { }

	private Bounds() { }

	public Bounds(int x, int y, int width, int height)
	{
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
	}
}
