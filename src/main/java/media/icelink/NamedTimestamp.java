/*
 * Keeps a name, passed through Strings.normalize at construction, and a timestamp. Both can be
 * replaced later, and toString returns the name.
 */
package media.icelink;

class NamedTimestamp
{
    private String name;
    private long timestamp;

    public NamedTimestamp(String prefix, String id, long timestamp, NetworkType isUnrecognized)
    {
        setName(Strings.normalize(prefix));
        setUnused(Strings.normalize(id));
        setTimestamp(timestamp);
        setUnusedOptions(isUnrecognized);
    }

    public void setUnused(String value)
    {
    }

    public void setUnusedOptions(NetworkType value)
    {
    }

    public long getTimestamp()
    {
        return timestamp;
    }
    public String getName()
    {
        return name;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // An instance prints as its normalized name alone, without the timestamp.
        return this.getName();
    }


}
