/*
 * A mutable width and height pair with null-aware equality.
 */
package media.icelink;

public class Size3
{

public Size3(int width, int height)
{
	setWidth(width);
	setHeight(height);
}

private int width;
public int getWidth()
{
	return this.width;
}
public void setWidth(int value)
{
	this.width = value;
}

private int height;
public int getHeight()
{
	return this.height;
}
public void setHeight(int value)
{
	this.height = value;
}


/**
 * Null-safe comparison of width and height.
 */
public static boolean areEqual(Size3 a, Size3 b)
{
	if (a == null || b == null)
	{
		// Two nulls compare equal; exactly one null compares unequal.
		return a == b;
	}
	return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
}
}
