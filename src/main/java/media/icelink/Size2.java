package media.icelink;

/**
 * Width and height are stored as given, with no range checks.
 */
class Size2
{

public Size2(int width, int height)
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


}
