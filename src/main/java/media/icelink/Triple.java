package media.icelink;

/**
* Represents a container aggregating three values.
*
*/
public class Triple<T1, T2, T3>
{
    /**
    * Creates a container aggregating three values.
    *
    * @param first 
    * The first value.
    * @param second 
    * The second value.
    * @param third 
    * The third value.
    */
    public Triple(T1 first, T2 second, T3 third)
    {
        // Setters are private and called only here, so the three values are fixed once
        // constructed. Null is accepted for any of them.
        setFirst(first);
        setSecond(second);
        setThird(third);
    }

    private void setFirst(T1 value)
    {
        first = value;
    }

    /**
    * Gets the first value.
    */
    public T1 getFirst()
    {
        return first;
    }

    private T1 first;

    private void setSecond(T2 value)
    {
        second = value;
    }

    /**
    * Gets the second value.
    */
    public T2 getSecond()
    {
        return second;
    }

    private T2 second;

    private void setThird(T3 value)
    {
        third = value;
    }

    /**
    * Gets the third value.
    */
    public T3 getThird()
    {
        return third;
    }

    private T3 third;
}
