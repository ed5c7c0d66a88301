package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

/**
* Facilitates client-side logging from the library.
*/
class Log2
{

	/**
	* Adds a log listener which handles log messages sent from the library.
	*/
	public static void addListener(LogEntry listener)
	{
		synchronized (Log2.listenersLock)
		{
			// Copy then swap: anyone holding the array from getListeners keeps a stable snapshot
			// while listeners are added.
			ArrayList<LogEntry> listenerList = Lists.fromArray(Log2.listeners);
			listenerList.add(listener);
			// listenerCount changes with the array under the same lock, and hasListeners reads it
			// without locking.
			Log2.listenerCount++;
			Log2.listeners = listenerList.toArray(new LogEntry[0]);
		}
	}

	/**
	* Clears all registered log listeners.
	*/
	public static void clearListeners()
	{
		synchronized (Log2.listenersLock)
		{
			Log2.listeners = new LogEntry[0];
			Log2.listenerCount = 0;
		}
	}

	/**
	* The maximum diagnostic level to report. Defaults to Info.
	*/
	public static LogLevel2 getLevel(){return level;}

	/**
	* <c>true</c> if a log listener is currently attached; otherwise, <c>false</c>.
	*/
	public static boolean hasListeners(){return (Log2.listenerCount > 0);}

	/**
	* The currently-registered log listeners.
	*/
	public static LogEntry[] getListeners(){return listeners;}

	/**
	 * A null or unconfigured category falls back to the global level.
	 */
	public static LogLevel2 getLevelFor(String category)
	{
		if (category != null)
		{
			synchronized (Log2.categoryLock)
			{
				if (Log2.getCategoryLevels().containsKey(category))
				{
					HashMap<String, LogLevel2> levels = Log2.getCategoryLevels();
					MapUtil.asMap(levels);
					return levels.get(category);
				}
			}
		}

		return Log2.getLevel();
	}

	private static void setCategoryLevels(HashMap<String, LogLevel2> value){categoryLevels = value;}
	private static HashMap<String, LogLevel2> getCategoryLevels(){return categoryLevels;}

	public static void setLevel(LogLevel2 value){level = value;}

	public static void setLevelFor(String category, LogLevel2 logLevel)
	{
		// A null category is ignored.
		if (category != null)
		{
			synchronized (Log2.categoryLock)
			{
				HashMap<String, LogLevel2> levels = Log2.getCategoryLevels();
				MapUtil.asMap(levels);
				MapUtil.putEntry(levels, category, logLevel);
			}
		}
	}

	private static Object listenersLock;
	private static Object categoryLock;
	private static LogEntry[] listeners;

	private static HashMap<String, LogLevel2> categoryLevels;

	private static LogLevel2 level;
	private static int listenerCount;

	/**
	 * Defaults are the Info level, no listeners and no per-category levels.
	 */
	static
	{
		Log2.listenersLock = new Object();
		Log2.categoryLock = new Object();
		Log2.setLevel(LogLevel2.Info);
		Log2.listeners = new LogEntry[0];
		Log2.setCategoryLevels(new HashMap<String, LogLevel2>());
	}

}
