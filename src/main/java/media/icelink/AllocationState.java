/*
 * Enumerates the five allocation states, each with a fixed integer code from 1 to 5. A static
 * block fills stateByValue so each code maps back to its state.
 */
package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum AllocationState
{

	Allocated (1),
	Refreshing (2),
	Closing (3),
	Closed (4),
	Failed (5);

	private final int value;
	private static final Map<Integer, AllocationState> stateByValue = new HashMap<Integer, AllocationState>();

	static
	{
		for (AllocationState state : EnumSet.allOf(AllocationState.class))
		{
			stateByValue.put(state.getValue(), state);
		}
	}

	private AllocationState(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
