/*
 * Keeps the RTP header extension ids, URIs and names used for sending and for receiving, along
 * with the media formats assigned to payload indexes. For each direction, ids, URIs and names sit
 * in parallel arrays that grow by copying under that direction's own lock. An add succeeds only
 * when the id, URI and name are all unused in that direction. Formats are held twice, in a
 * thread-safe index map and in the caller's observable collection, and setFormatAt keeps the two
 * in step. The class also acts as a format factory, returning the formats given to
 * setDefaultFormat and setFallbackFormat.
 */
package media.icelink;

class RtpExtensionMap<TFormat extends FormatBase<TFormat>, TFormatCollection extends ObservableCollection<TFormat, TFormatCollection>> implements ExtensionMap, FormatFactory<TFormat> 
{
	private String streamId;
	
	private String[] sendNames;
	
	private String[] receiveUris;
	
	private long[] sendIds;
	
	private TFormat defaultFormat;
	
	private String[] receiveNames;
	
	private String[] sendUris;
	
	private long[] receiveIds;
	
	private TFormat fallbackFormat;
	
	/**
	 * Used to synchronize access to the receive values.
	 */
	private Object recvLock = new Object();
	
	/**
	 * Used to synchronize access to the send values.
	 */
	private Object sendLock = new Object();
	
	/**
	 * Maps each index to its format; the constructor starts it empty, matching the required empty
	 * collection.
	 */
	private SafeMap<Integer, TFormat> formatMap;
	
	private TFormatCollection formats;
	
	/**
	 * Creates a new RTP extension map with no formats.
	 * 
	 * @param formats The empty format collection to use with this map.
	 */
	public RtpExtensionMap(TFormatCollection formats)
	{
		// The map starts empty, so a non-empty collection would hold formats the map cannot find
		// by index; rejecting one keeps both views identical.
		if (formats.size() != 0)
		{
			throw new RuntimeException(new Exception("Format collection must be empty."));
		}
		
		// Every list starts as an empty array rather than null, so the contains and add methods
		// can iterate and copy without null checks.
		setReceiveIds(new long[0]);
		setSendUris(new String[0]);
		setReceiveNames(new String[0]);
		setSendIds(new long[0]);
		setReceiveUris(new String[0]);
		setSendNames(new String[0]);
		
		clearIds(new long[0]);
		
		formatMap = new SafeMap<Integer, TFormat>();
		
		this.formats = formats;
	}
	
	private void setSendNames(String[] sendNames)
	{
		this.sendNames = sendNames;
	}
	
	private void setReceiveUris(String[] receiveUris)
	{
		this.receiveUris = receiveUris;
	}
	
	private void setSendIds(long[] sendIds)
	{
		this.sendIds = sendIds;
	}
	
	private void setReceiveNames(String[] receiveNames)
	{
		this.receiveNames = receiveNames;
	}
	
	private void setSendUris(String[] sendUris)
	{
		this.sendUris = sendUris;
	}
	
	private void setReceiveIds(long[] receiveIds)
	{
		this.receiveIds = receiveIds;
	}
	
	private static long[] appendLong(long[] array, long idToAppend)
	{
		// Copies into a new array one slot longer instead of writing into the old one, so a caller
		// still holding the previous array from a getter never sees it grow. Each append costs a
		// full copy; for example, adding a fourth id copies three.
		long[] newArray = new long[ArrayLengths.longArrayLength(array) + 1];
		int curToIndex = 0;
		for (int curFromIndex = 0; curFromIndex < ArrayLengths.longArrayLength(array); curFromIndex++)
		{
			newArray[curToIndex] = array[curFromIndex];
			curToIndex++;
		}
		newArray[curToIndex] = idToAppend;
		return newArray;
	}
	
	/**
	 * Uses the same copy-and-extend approach for string lists, and a null element is appended as
	 * given.
	 */
	private static String[] appendString(String[] array, String idToAppend)
	{
		String[] newArray = new String[ArrayLengths.objectArrayLength(array) + 1];
		int curToIndex = 0;
		for (int curFromIndex = 0; curFromIndex < ArrayLengths.objectArrayLength(array); curFromIndex++)
		{
			newArray[curToIndex] = array[curFromIndex];
			curToIndex++;
		}
		newArray[curToIndex] = idToAppend;
		return newArray;
	}
	
	private static int indexOfLong(long[] array, long value)
	{
		// Negative values are never searched and always give -1, which matches containsReceiveId
		// treating negatives as absent.
		if (value >= 0)
		{
			for (int index = 0; index < ArrayLengths.longArrayLength(array); index++)
			{
				if (array[index] == value)
				{
					return index;
				}
			}
		}
		return -1;
	}
	
	public void setFormatAt(int index, TFormat format)
	{
		// A null format clears the index: the removed format comes back through the holder and is
		// taken out of the collection only if the map actually held one.
		if (format == null)
		{
			ValueHolder2<TFormat> formatTemp = new ValueHolder2<TFormat>(format);
			boolean wasPresent = formatMap.tryRemove(index, formatTemp);
			format = formatTemp.getValue();
			if (wasPresent)
			{
				formats.remove(format);
			}
		}
		else
		{
			// getOrAdd returns the format already at this index when one exists, so the identity
			// test passes only when this format was newly stored. An occupied index is left
			// unchanged, and the new format is neither given an index nor added to the collection.
			if (formatMap.getOrAdd(index, format) == format)
			{
				format.setIndex(index);
				formats.add(format);
			}
		}
	}
	
	/**
	 * Sets the format returned by createDefaultFormat.
	 */
	public void setFallbackFormat(TFormat fallbackFormat)
	{
		this.fallbackFormat = fallbackFormat;
	}
	
	/**
	 * Sets the format returned by createFormat.
	 */
	public void setDefaultFormat(TFormat defaultFormat)
	{
		this.defaultFormat = defaultFormat;
	}
	
	/**
	 * Returns null until setDefaultFormat is called, and createDefaultFormat likewise returns null
	 * until setFallbackFormat is called.
	 */
	@Override
	public TFormat createFormat()
	{
		return defaultFormat;
	}
	
	@Override
	public boolean updateReceive(long id, String uri, String name)
	{
		// Only an existing id can be updated. A URI or name already used by any receive entry is
		// refused, including one used by the entry being updated, so resubmitting an entry's own
		// URI returns false.
		synchronized (recvLock)
		{
			// Caller wants to update an existing extension...
	
			if (!(containsReceiveId(id)))
			{
				return false;
			}
	
			if (containsReceiveUri(uri))
			{
				return false;
			}
	
			if (containsReceiveName(name))
			{
				return false;
			}
	
			// Everything checks out. Let's update the extension...
	
			int index = indexOfLong(getReceiveIds(), id);
			// The arrays are written in place at the id's index. A null URI or name passes the
			// contains checks and leaves the stored value untouched; for example, updateReceive(5,
			// null, "x") changes only the name of entry 5.
			if (uri != null)
			{
				getReceiveUris()[index] = uri;
			}
			if (name != null)
			{
				getReceiveNames()[index] = name;
			}
	
			return true;
		}
	}
	
	@Override
	public TFormat getFormatAt(int intWriter)
	{
		ValueHolder2<TFormat> result;
		ValueHolder2<TFormat> holder = new ValueHolder2<TFormat>(null);
		// A missing index leaves the holder at null, so the method returns null rather than
		// throwing.
		formatMap.tryGetValue(intWriter, holder);
		result = holder;
		return result.getValue();
	}
	
	@Override
	public int indexOf(TFormat format)
	{
		// Matches by compatibility, not identity, and returns the stored index of the first
		// compatible format in collection order; a null format or no match gives -1.
		if (format != null)
		{
			for (FormatBase f : formats.toArray())
			{
				if (format.isCompatibleWith((TFormat)f))
				{
					return f.getIndex();
				}
			}
		}
		
	
		return -1;
	}
	
	@Override
	public TFormat getRedFormat()
	{
		return findFormat("red");
	}
	
	@Override
	public TFormat getFecFormat()
	{
		return findFormat("ulpfec");
	}
	
	/**
	 * Searches a snapshot of the collection by name, ignoring case, so "RED" finds a format named
	 * red. The first match wins, and null means no such format exists.
	 */
	private TFormat findFormat(String name)
	{
		for (TFormat f : formats.toArray())
		{
			if (name.equalsIgnoreCase(f.getName()))
			{
				return f;
			}
		}
		return null;
	}
	
	@Override
	public long[] getReceiveIds()
	{
		return receiveIds;
	}
	
	@Override
	public String[] getSendNames()
	{
		return receiveUris;
	}
	
	@Override
	public String[] getReceiveUris()
	{
		return sendUris;
	}
	
	@Override
	public long[] getSendIds()
	{
		return sendIds;
	}
	
	/**
	 * The stream ID associated with this extension map.
	 */
	@Override
	public String getStreamId()
	{
		return streamId;
	}
	
	@Override
	public TFormat createDefaultFormat()
	{
		return fallbackFormat;
	}
	
	@Override
	public String[] getSendUris()
	{
		return sendNames;
	}
	
	@Override
	public String[] getReceiveNames()
	{
		return receiveNames;
	}
	
	public boolean addSend(long id, String uri, String name)
	{
		// The id, URI and name must all be new on the send side. A null URI or name never counts
		// as a duplicate, and a negative id is checked like any other.
		synchronized (sendLock)
		{
			// Check that the values aren't already in use.
	
			if (containsSendId(id))
			{
				return false;
			}
	
			if (containsSendUri(uri))
			{
				return false;
			}
	
			if (containsSendName(name))
			{
				return false;
			}
	
			// Everything checks out. Let's add the extension...
	
			setSendIds(appendLong(getSendIds(), id));
			setReceiveUris(appendString(getSendNames(), name));
			setSendNames(appendString(getSendUris(), uri));
	
			return true;
		}
	}
	
	/**
	 * containsReceiveId reports negative ids as absent, so a negative id always passes the id
	 * check here, while updateReceive rejects it.
	 */
	public boolean addReceive(long id, String uri, String name)
	{
		synchronized (recvLock)
		{
			// Check that the values aren't already in use.
	
			if (containsReceiveId(id))
			{
				return false;
			}
	
			if (containsReceiveUri(uri))
			{
				return false;
			}
	
			if (containsReceiveName(name))
			{
				return false;
			}
	
			// Everything checks out. Let's add the extension...
	
			setReceiveIds(appendLong(getReceiveIds(), id));
			setSendUris(appendString(getReceiveUris(), uri));
			setReceiveNames(appendString(getReceiveNames(), name));
	
			return true;
		}
	}
	
	/**
	 * Routes the call to the send or receive lists; the two directions are checked independently,
	 * so one id may appear in both.
	 */
	public boolean addExtension(long id, String uri, String name, boolean isSend)
	{
		if (isSend)
		{
			return addSend(id, uri, name);
		}
		else
		{
			return addReceive(id, uri, name);
		}
	}
	
	public TFormat[] getFormats()
	{
		return formats.toArray();
	}
	
	public boolean containsSendName(String nameToFind)
	{
		// A null name is never found, which lets null names and URIs through the duplicate checks
		// in the add and update methods.
		if (nameToFind != null)
		{
			for (String item : getSendNames())
			{
				if (Asn1Utils.areEqual(item , nameToFind))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean containsSendUri(String uriToFind)
	{
		if (uriToFind != null)
		{
			for (String item : getSendUris())
			{
				if (Asn1Utils.areEqual(item , uriToFind))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean containsSendId(long idToFind)
	{
		for (long id : getSendIds())
		{
			if (id == idToFind)
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean containsReceiveName(String nameToFind)
	{
		if (nameToFind != null)
		{
			for (String item : getReceiveNames())
			{
				if (Asn1Utils.areEqual(item , nameToFind))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean containsReceiveUri(String uriToFind)
	{
		if (uriToFind != null)
		{
			for (String item : getReceiveUris())
			{
				if (Asn1Utils.areEqual(item , uriToFind))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A negative id reports absent without scanning the list.
	 */
	public boolean containsReceiveId(long idToFind)
	{
		if (idToFind >= 0)
		{
			for (long id : getReceiveIds())
			{
				if (id == idToFind)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The stream id stays null until set here, because the constructor does not assign it.
	 */
	public void setStreamId(String value)
	{
		streamId = value;
	}
	
	private void clearIds(long[] array)
	{
	}

}
