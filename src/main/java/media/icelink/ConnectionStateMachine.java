package media.icelink;

/**
* Represents a state machine which can be used to model connection state transitions.
*/
public class ConnectionStateMachine extends TimedRelationCache<ConnectionState>
{

	/**
	* Creates a new instance of the <code>ConnectionStateMachine</code> class.
	*/
	public ConnectionStateMachine()
	{
		super(ConnectionState.New);

		ConnectionState loc1 = ConnectionState.New;
		ConnectionState loc2 = ConnectionState.Connecting;
		ConnectionState loc3 = ConnectionState.Failed;
		ConnectionState loc4 = ConnectionState.Closing;
		ConnectionState loc5 = ConnectionState.Connected;

		super.addLink(loc1, loc2);
		super.addLink(loc1, loc3);
		super.addLink(loc1, loc4);

		super.addLink(loc2, loc5);
		super.addLink(loc2, loc3);
		super.addLink(loc2, loc4);

		super.addLink(loc5, loc3);
		super.addLink(loc5, loc4);

		super.addLink(loc4, loc3);
		super.addLink(loc4, ConnectionState.Closed);
	}

	/**
	* When overridden in a derived class, converts a typed state to an integer.
	*/
	@Override
	protected int toKey(ConnectionState state)
	{
		return state.getCode();
	}

	/**
	* When overridden in a derived class, converts an integer to a typed state.
	*/
	@Override
	protected ConnectionState fromKey(int value)
	{
		return ConnectionState.fromCode(value);
	}

}
