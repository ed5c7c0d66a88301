package media.icelink;

/**
 * A device input that a source can capture from, such as one of the cameras.
 */
public class SourceInput
{
    private final String id;
    private final String name;

    public SourceInput(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
