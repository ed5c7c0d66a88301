package media.icelink;

/**
 * Holds non-negative width and height limits.
 */
public class SizeLimits
{
    /**
     * Initializes a new instance of the <see cref="SizeLimits"/> class.
     */
    public SizeLimits()
    {
        // Defaults to 1000x1000. Note that the constructor takes height before width.
        this(1000, 1000);
    }

    public SizeLimits(int height, int width)
    {
        setHeight(height);
        setWidth(width);
    }

    /**
     * Defaults to false and can only be set within the package.
     */
    private boolean unbounded;

    /**
     * Gets a value indicating whether this instance is unbounded.
     */
    public boolean isUnbounded()
    {
        return unbounded;
    }

    private int width;

    /**
     * Gets the width.
     */
    public int getWidth()
    {
        return width;
    }

    private int height;

    /**
     * Gets the height.
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Sets a value indicating whether this instance is unbounded.
     */
    void setUnbounded(boolean unbounded)
    {
        this.unbounded = unbounded;
    }

    /**
     * Sets the width.
     */
    public void setWidth(int width)
    {
        // Negative values are stored as 0.
        this.width = MathUtils.maxInt(width, 0);
    }

    /**
     * Sets the height.
     */
    public void setHeight(int height)
    {
        this.height = MathUtils.maxInt(height, 0);
    }


}
