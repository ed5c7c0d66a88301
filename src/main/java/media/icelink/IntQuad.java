package media.icelink;

/**
 * Represents four combined ints.
 */
public class IntQuad 
{

	/**
     * Initializes a new instance of the {@link media.icelink.IntQuad IntQuad} class.
     * @param third The third value in the quad.
     * @param fourth The fourth value in the quad.
	 * @param second The second value in the quad.
	 * @param first The first value in the quad.
     */
    public IntQuad(int third, int fourth, int second, int first)
    {
		// Parameters arrive in the order third, fourth, second, first, so new IntQuad(1, 2, 3, 4)
		// stores first 4, second 3, third 1 and fourth 2.
		setThird(third);
		setFourth(fourth);

		setSecond(second);
		setFirst(first);
    }

    /**
     * Each value is a plain int, stored exactly as set with no range check, and can change at any
     * time through the public setters.
     */
    private int first;
    
    /**
     * Gets the first value in the quad.
	 * @return The first value in the quad.
     */
    public int getFirst()
    {
        return first;
    }

    private int second;
    
    /**
     * Gets the second value in the quad.
	 * @return The second value in the quad.
     */
    public int getSecond()
    {
        return second;
    }

    private int third;
    
    /**
     * Gets the third value in the quad.
	 * @return The third value in the quad.
     */
    public int getThird()
    {
        return third;
    }

    private int fourth;
    
    /**
     * Gets the fourth value in the quad.
	 * @return The fourth value in the quad.
     */
    public int getFourth()
    {
        return fourth;
    }

	/**
     * Sets the first value in the quad.
     * @param first The first value in the quad.
     */
    public void setFirst(int first)
    {
        this.first = first;
    }

	/**
     * Sets the second value in the quad.
     * @param second The second value in the quad.
     */
    public void setSecond(int second)
    {
        this.second = second;
    }

	/**
     * Sets the third value in the quad.
     * @param third The third value in the quad.
     */
    public void setThird(int third)
    {
        this.third = third;
    }

	/**
     * Sets the fourth value in the quad.
     * @param fourth The fourth value in the quad.
     */
    public void setFourth(int fourth)
    {
        this.fourth = fourth;
    }
	
}
