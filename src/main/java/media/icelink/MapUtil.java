/*
 * Static helpers over HashMap; put helpers return the inserted value, and remove and lookup
 * helpers return a boolean for key presence.
 */
package media.icelink;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class MapUtil
{
    public static <K, V> V putValue(HashMap<K, V> map, K key, V value)
    {
        map.put(key, value);
        return value;
    }

    public static <K, V> int size(HashMap<K, V> map)
    {
        return map.size();
    }

    public static <K, V> Set<K> keys(HashMap<K, V> map)
    {
        return map.keySet();
    }

    public static <K, V> Collection<V> values(HashMap<K, V> map) {
        return map.values();
    }

    /**
     * Checks containsKey first, so a key mapped to null still counts as present and gives true.
     */
    public static <K, V> boolean removeKey(HashMap<K, V> map, K key) {

        if (map.containsKey(key) == false) {
            return false;
        }
        
        map.remove(key);

        return true;
    }

    public static <K, V> V putEntry(HashMap<K, V> map, K key, V value) {
       
        map.put(key, value);

        return value;
    }

    /**
     * When the key is absent the holder is left untouched; a key mapped to null returns true and
     * stores null.
     */
    public static <K, V> boolean getIfPresent(HashMap<K, V> map, K key, ValueHolder2<V> value) {
        
        if (map.containsKey(key) == false) {
            return false;
        }
        
        value.setValue(map.get(key));

        return true;
    }

    public static <K, V> HashMap<K, V> asMap(HashMap<K, V> map) {
        return map;
    }
}
