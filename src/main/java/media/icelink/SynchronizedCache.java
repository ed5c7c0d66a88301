/*
 * A HashMap guarded by one private lock object, which every public method holds for its whole
 * body. The other methods call containsKey while already holding the lock, and Java monitors are
 * reentrant, so that nested lock succeeds.
 */
package media.icelink;

import java.util.HashMap;

class SynchronizedCache<TKey,TValue> {

	private HashMap<TKey,TValue> _map;
	private Object _lock;
	public SynchronizedCache(UnaryFunction<TKey, String> getCacheKey){
		_map = new HashMap<TKey,TValue>();
		_lock = new Object();
	}
	/**
	 * For an existing key, func gets the key and the current value, and its result replaces that
	 * value. Otherwise value is stored as given and func is not called.
	 */
	public TValue addOrUpdate(TKey key,TValue value,BinaryFunction<TKey,TValue,TValue> func) {

		synchronized(_lock){
			if (containsKey(key)) {
				MapUtil.asMap(_map);
				TValue newValue = func.invoke(key, _map.get(key));
				MapUtil.asMap(_map);
				MapUtil.putEntry(_map, key, newValue);
				return newValue;
			} else {
				MapUtil.putValue(_map, key, value);
				return value;
			}
		}
	}
	public boolean containsKey(TKey key){
		synchronized(_lock){
			return _map.containsKey(key);
		}
	}
	public TValue getOrAdd(TKey key,UnaryFunction<TKey,TValue> valueFactory) {
		synchronized(_lock){
			if(containsKey(key)){
				MapUtil.asMap(_map);
				return _map.get(key);
			} 

			// The factory runs only when the key is absent, and it runs under the lock, so a slow
			// factory blocks every other caller.
			TValue value = valueFactory.invoke(key);
			MapUtil.putValue(_map, key, value);
			return value;
		}
	}
	public boolean tryGet(TKey key,ValueHolder2<TValue> value) {
		synchronized(_lock){
			if(containsKey(key)){
				MapUtil.asMap(_map);
				TValue existing = _map.get(key);
				// A key mapped to null counts as absent: the holder gets null and the method
				// returns false.
				if (existing != null) {
					value.setValue(existing);
					return true;
				}
			}
			value.setValue(null);
			return false;
		}
	}

	public boolean tryRemove(TKey key,ValueHolder2<TValue> value) {
		synchronized(_lock){
			if (containsKey(key)) {
				MapUtil.asMap(_map);
				// Unlike tryGet, this returns true for a present key even when its stored value is
				// null.
				value.setValue(_map.get(key));
				MapUtil.removeKey(_map, key);
				return true;
			} 
			value.setValue(null);
			return false;
		}
	}

}
