/*
 * Holds two values fixed at construction, since the setters are private, and provides value
 * equality and a hash over both values.
 */
package media.icelink;

public class Pair<T1, T2>
{
    private T1 first;

    private T2 second;

    public Pair(T1 one, T2 two)
    {
        setFirst(one);
        setSecond(two);
    }

    private void setFirst(T1 first)
    {
        this.first = first;
    }

    private void setSecond(T2 second)
    {
        this.second = second;
    }

    public T1 getFirst()
    {
        return this.first;
    }

    public T2 getSecond()
    {
        return this.second;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Returns false unless the cast yields a Pair. The components are compared with equals,
        // and two null components count as a match.
        Pair<T1, T2> pair = (Pair<T1, T2>)Asn1Utils.tryCast(obj, Pair.class);
        if (pair == null)
            return false;

        return (pair.getFirst() == null ? (this.getFirst() == null) : (pair.getFirst().equals(this.getFirst()))) && (pair.getSecond() == null ? (this.getSecond() == null) : (pair.getSecond().equals(this.getSecond())));
    }

    @Override
    public int hashCode()
    {
        // Sums both hashes, counting null as 0, so equal pairs share a hash; (x, y) and (y, x)
        // also get the same hash.
        return (this.getFirst() == null ? 0 : this.getFirst().hashCode()) + (this.getSecond() == null ? 0 : this.getSecond().hashCode());
    }
}
