/*
 * Checks the data channel message codec and the channel's state and message callbacks. The first
 * test writes an open message and an acknowledgement to bytes and parses them back through
 * DataChannelBase.parse, which also returns null for an unknown type byte and for a short open
 * message. The second drives a DataChannel2 through transitionState and records each state the
 * state handler sees and each message the message handler gets in one shared list, so the order of
 * both kinds of event is checked together.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataChannelTest {

    @Test
    public void openAndAckMessagesAreWrittenAndParsed() {
        IceCredentialMessage open = new IceCredentialMessage(SctpReliability.PartialReliableTimedUnordered, "chat", "json");
        // parse returns the base type; the cast below holds because the leading type byte is 3,
        // the open message's type, as the next assert confirms.
        DataChannelBase parsed = DataChannelBase.parse(DataBuffer2.wrap(open.toBytes()));
        IceCredentialMessage read = (IceCredentialMessage) parsed;
        assertEquals(3, read.getChannelType());
        assertEquals(SctpReliability.PartialReliableTimedUnordered, read.getIdentity());
        assertEquals("chat", read.getUsername());
        assertEquals("json", read.getRealm());

        assertEquals(2, DataChannelBase.parse(DataBuffer2.wrap(new DataChannelAck().toBytes())).getChannelType());
        // A lone byte 7 is no known message type, so nothing is parsed.
        assertNull(DataChannelBase.parse(DataBuffer2.wrap(new byte[] { 7 })));
        // A truncated open message gives null.
        assertNull(DataChannelBase.parse(DataBuffer2.wrap(new byte[] { 3, 0, 0 })));
    }

    @Test
    public void channelStateFollowsTheConnectionLifecycleAndMessagesReachTheHandler() {
        // The override returns the channel itself, and the state handler below casts its sender
        // back to DataChannel2.
        DataChannel2 channel = new DataChannel2("chat", true, "") {
            @Override
            protected Object prepareStateChange() {
                return this;
            }
        };
        final List<Object> events = new ArrayList<Object>();
        channel.addStateChangedHandler(new Callback2() {
            @Override
            public void invoke(Object sender) {
                events.add(((DataChannel2) sender).getState());
            }
        });
        channel.setMessageHandler(new Callback2<ChannelMessage>() {
            @Override
            public void invoke(ChannelMessage message) {
                events.add(message.getTextMessage() != null ? message.getTextMessage() : message.getBinaryMessage().getLength());
            }
        });

        assertEquals(ConnectionState.New, channel.getState());
        // New cannot go straight to Connected; a refused transition returns false and adds no
        // event to the list.
        assertFalse(channel.transitionState(ConnectionState.Connected));
        assertTrue(channel.transitionState(ConnectionState.Connecting));
        assertTrue(channel.transitionState(ConnectionState.Connected));
        channel.raiseStringMessage("hello");
        channel.raiseBinaryMessage(DataBuffer2.wrap(new byte[3]));
        assertTrue(channel.transitionState(ConnectionState.Closing));
        // A repeat of the current state is refused too, so Closing is recorded only once.
        assertFalse(channel.transitionState(ConnectionState.Closing));

        assertEquals(java.util.Arrays.<Object>asList(ConnectionState.Connecting, ConnectionState.Connected, "hello", 3,
                ConnectionState.Closing), events);
    }
}
