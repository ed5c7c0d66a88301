package media.icelink;

/**
 * Provides access to a map backed by a keyed cache.
 */
public class SafeMap<TKey, TValue> 
{
	private SynchronizedCache<TKey, TValue> backing;
	
	private String keyToString(TKey key)
	{
		return key.toString();
	}
	
	/**
	 * Stores the value for the key in the backing cache if the key is absent and returns the resulting value.
	 */
	public TValue getOrAdd(final TKey key, final TValue value)
	{
		// The update callback yields the existing value, so a value already present is kept
		// and returned.
		return backing.addOrUpdate(key, value, new BinaryFunction<TKey, TValue, TValue>()
			{
				@Override
				public TValue invoke(TKey key2, TValue value2)
				{
					return value2;
				}
			});
	}
	
	/**
	 * Adds a key/value pair to the map if the key isn't already present.
	 */
	public TValue getOrCreate(TKey key, final UnaryFunction<TKey, TValue> valueFactory)
	{
		return backing.getOrAdd(key, new UnaryFunction<TKey, TValue>()
			{
				@Override
				public TValue invoke(TKey key)
				{
					return valueFactory.invoke(key);
				}
			});
	}
	
	/**
	 * Gets the value associated with the specified key.
	 */
	public boolean tryGetValue(TKey key, ValueHolder2<TValue> value)
	{
		return backing.tryGet(key, value);
	}
	
	/**
	 * Removes the value with the specified key if it exists.
	 */
	public boolean tryRemove(TKey key, ValueHolder2<TValue> value)
	{
		return backing.tryRemove(key, value);
	}
	
	/**
	 * Creates a map that uses each key's string form.
	 */
	public SafeMap()
	{
		this(null);
	}
	
	/**
	 * Creates a map that uses the given key-to-string function.
	 */
	public SafeMap(UnaryFunction<TKey, String> keyToString)
	{
		// With no function, keys are turned into strings with toString(), so a null key then
		// throws.
		if (keyToString == null)
		{
			backing = new SynchronizedCache<TKey, TValue>((UnaryFunction<TKey, String>)(new UnaryFunction<TKey, String>()
				{
					public String invoke(TKey key)
					{
						// This calls the instance method on SafeMap, not the constructor
						// parameter, which is null on this path.
						return keyToString(key);
					}
				}));
		}
		else
		{
			backing = new SynchronizedCache<TKey, TValue>(keyToString);
		}
	}

}
