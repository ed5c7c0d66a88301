/*
 * Declares which ConnectionState5 moves are permitted by registering from/to pairs with the
 * TimedRelationCache base, which starts in New. Each state maps to an int key through its code.
 */
package media.icelink;

public class ConnectionStateMachine3 extends TimedRelationCache<ConnectionState5>
{
	public ConnectionStateMachine3()
	{
		super(ConnectionState5.New);
		// Each state before Connected may step forward or drop to Failing or Closing, and Closing
		// can still fail; Failed and Closed have no outgoing links, so the chain ends there.
		this.addLink(ConnectionState5.New, ConnectionState5.Initializing);
		this.addLink(ConnectionState5.New, ConnectionState5.Failing);
		this.addLink(ConnectionState5.New, ConnectionState5.Closing);
		this.addLink(ConnectionState5.Initializing, ConnectionState5.Connecting);
		this.addLink(ConnectionState5.Initializing, ConnectionState5.Failing);
		this.addLink(ConnectionState5.Initializing, ConnectionState5.Closing);
		this.addLink(ConnectionState5.Connecting, ConnectionState5.Connected);
		this.addLink(ConnectionState5.Connecting, ConnectionState5.Failing);
		this.addLink(ConnectionState5.Connecting, ConnectionState5.Closing);
		this.addLink(ConnectionState5.Connected, ConnectionState5.Failing);
		this.addLink(ConnectionState5.Connected, ConnectionState5.Closing);
		this.addLink(ConnectionState5.Closing, ConnectionState5.Failing);
		this.addLink(ConnectionState5.Closing, ConnectionState5.Closed);
		this.addLink(ConnectionState5.Failing, ConnectionState5.Failed);
	}

	@Override
	protected int toKey(ConnectionState5 level)
	{
		// Keys are the state's own code, and fromKey reverses this through fromCode, so the two
		// must stay inverses.
		return level.getCode();
	}

	@Override
	protected ConnectionState5 fromKey(int key)
	{
		return ConnectionState5.fromCode(key);
	}
}
