package media.icelink;

import java.util.HashMap;

/**
 * The header extension ids of a session and the kind of element each one carries (from the
 * negotiated extmap lines); ids not set are Unknown.
 */
public class ElementTypeMap {
    private final HashMap<Integer, Packet> types = new HashMap<Integer, Packet>();

    public void set(int id, Packet type) {
        types.put(id, type);
    }

    public int getCount() {
        return types.size();
    }

    public Packet fromId(int id) {
        Packet type = types.get(id);
        return type == null ? Packet.Unknown : type;
    }
}
