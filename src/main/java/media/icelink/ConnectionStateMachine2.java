/*
 * Encodes a connection's allowed state changes as links in a TimedRelationCache, starting in New.
 * It maps each ConnectionState3 to and from its integer code for the base class.
 */
package media.icelink;

/**
	 * A state machine for enforcing the connection state lifecycle.
	 */
	public class ConnectionStateMachine2 extends TimedRelationCache<ConnectionState3>
	{
		/**
		 * Instantiates an object that can be used to manage the connection state machine.
		 */
		public ConnectionStateMachine2()
		{
			super(ConnectionState3.New);

			// New, Initializing and Connecting each step forward once or go to Failing or Closing.
			// Connected may only fail or close, Closing fails or ends in Closed, and Failing ends
			// in Failed. No link leaves Closed or Failed.
			super.addLink(ConnectionState3.New, ConnectionState3.Initializing);
			super.addLink(ConnectionState3.New, ConnectionState3.Failing);
			super.addLink(ConnectionState3.New, ConnectionState3.Closing);
			super.addLink(ConnectionState3.Initializing, ConnectionState3.Connecting);
			super.addLink(ConnectionState3.Initializing, ConnectionState3.Failing);
			super.addLink(ConnectionState3.Initializing, ConnectionState3.Closing);
			super.addLink(ConnectionState3.Connecting, ConnectionState3.Connected);
			super.addLink(ConnectionState3.Connecting, ConnectionState3.Failing);
			super.addLink(ConnectionState3.Connecting, ConnectionState3.Closing);
			super.addLink(ConnectionState3.Connected, ConnectionState3.Failing);
			super.addLink(ConnectionState3.Connected, ConnectionState3.Closing);
			super.addLink(ConnectionState3.Closing, ConnectionState3.Failing);
			super.addLink(ConnectionState3.Closing, ConnectionState3.Closed);
			super.addLink(ConnectionState3.Failing, ConnectionState3.Failed);
		}

		/**
		 * toKey and fromKey are inverses through getCode and fromCode, so a state survives the
		 * round trip through its key.
		 */
		@Override
		protected int toKey(ConnectionState3 value)
		{
			return value.getCode();
		}

		@Override
		protected ConnectionState3 fromKey(int value)
		{
			return ConnectionState3.fromCode(value);
		}
	}
