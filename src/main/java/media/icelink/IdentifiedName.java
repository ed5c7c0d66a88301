package media.icelink;

import java.util.HashMap;

/**
 * Id and name pair that can be serialized to JSON.
 */
public class IdentifiedName
{
    /**
     * Leaves both fields null.
     */
    private IdentifiedName()
    {
    }

    /**
     * Serializes an identified name to a JSON-formatted string.
     * @param self The identified name to serialize.
     * @return String.
     */
    public static String serialize(IdentifiedName self)
    {
        return JsonCodec.serializeObject(self, new BiAction<IdentifiedName, HashMap<String, String>> () { @Override public void invoke(IdentifiedName self, HashMap<String, String> maps) {
            // Null fields are left out of the JSON object rather than written as null.
            if (self.getId() != null)
            {
                MapUtil.asMap(maps);
                MapUtil.putEntry(maps, "id", JsonCodec.quoteString(self.getId()));
            }
            if (self.getName() != null)
            {
                MapUtil.asMap(maps);
                MapUtil.putEntry(maps, "name", JsonCodec.quoteString(self.getName()));
            }
        }});
    }

    /**
     * Gets the identifier.
     * @return The identifier.
     */
        public String getId()
        {
            return id;
        }
    private String id;

    /**
     * Gets the name.
     * @return The name.
     */
        public String getName()
        {
            return name;
        }
    private String name;

    /**
     * Sets the identifier.
     * @param value The identifier.
     */
        public void setId(String value)
        {
            id = value;
        }

    /**
     * Sets the name.
     * @param value The name.
     */
        public void setName(String value)
        {
            name = value;
        }

    /**
     * Converts the identified name to its JSON representation.
     * @return String.
     */
    public String toJson()
    {
        return IdentifiedName.serialize(this);
    }

    /**
     * Converts the identified name to its string representation.
     * @return String.
     */
    @Override
    public String toString()
    {
        // Returns only the name, which may be null.
        return getName();
    }

    /**
     * Initializes a new instance of the IdentifiedName class.
     * @param id The identifier.
     * @param name The name.
     */
    public IdentifiedName(String id, String name)
    {
        setId(id);
        setName(name);
    }
}
