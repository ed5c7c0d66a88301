/*
 * Network-free checks for three pieces of negotiation logic: how RoleResolver settles a DTLS
 * connection role against the remote role, which state changes the two connection state machines
 * accept, and how AttributeWriter gives the media sections of a parsed session description their
 * mid identifiers. Each test drives one object through a sequence of calls and asserts after each
 * step, so the order of the calls is part of what is checked.
 */
package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IceNegotiationTest {

    @Test
    public void roleResolverTakesTheOppositeOfTheRemoteRoleOnce() {
        RoleResolver resolver = new RoleResolver(ConnectionRole.Auto, new KeyValueEntry[0]);
        // resolveRole returns Client here and fixes our current role to Server, the opposite of
        // the remote's.
        assertEquals(ConnectionRole.Client, resolver.resolveRole(ConnectionRole.Client));
        assertEquals(ConnectionRole.Server, resolver.getCurrentRole());
        // Once fixed, an Auto request resolves to the role opposite ours, explicit ones pass.
        assertEquals(ConnectionRole.Client, resolver.resolveRole(ConnectionRole.Auto));
        assertEquals(ConnectionRole.Server, resolver.resolveRole(ConnectionRole.Server));
        assertEquals(ConnectionRole.Server, resolver.getCurrentRole());

        // Both sides Auto: the initial role breaks the tie.
        RoleResolver server = new RoleResolver(ConnectionRole.Auto, new KeyValueEntry[0], ConnectionRole.Server);
        server.resolveRole(ConnectionRole.Auto);
        assertEquals(ConnectionRole.Server, server.getCurrentRole());
        RoleResolver client = new RoleResolver(ConnectionRole.Auto, new KeyValueEntry[0], ConnectionRole.Auto);
        client.resolveRole(ConnectionRole.Auto);
        assertEquals(ConnectionRole.Client, client.getCurrentRole());
    }

    @Test
    public void connectionStateMachinesAllowOnlyTheirTransitions() {
        ConnectionStateMachine machine = new ConnectionStateMachine();
        assertEquals(ConnectionState.New, machine.getObject());
        // Starting at New, the machine refuses a jump to Connected and accepts Connecting,
        // Connected, Closing and Closed in order; going back to New, or to Failed after Closed, is
        // refused.
        assertFalse(machine.tryRefresh(ConnectionState.Connected));
        assertTrue(machine.tryRefresh(ConnectionState.Connecting));
        assertTrue(machine.tryRefresh(ConnectionState.Connected));
        assertFalse(machine.tryRefresh(ConnectionState.New));
        assertTrue(machine.tryRefresh(ConnectionState.Closing));
        assertTrue(machine.tryRefresh(ConnectionState.Closed));
        assertFalse(machine.tryRefresh(ConnectionState.Failed));
        assertEquals(ConnectionState.Closed, machine.getObject());

        ConnectionStateMachine3 machine3 = new ConnectionStateMachine3();
        // Failed is reachable only through Failing, and once Failed the machine refuses Closing.
        assertFalse(machine3.tryRefresh(ConnectionState5.Failed));
        assertTrue(machine3.tryRefresh(ConnectionState5.Failing));
        assertTrue(machine3.tryRefresh(ConnectionState5.Failed));
        assertFalse(machine3.tryRefresh(ConnectionState5.Closing));
    }

    @Test
    public void writerGivesEachMediaSectionAMidOnce() {
        // The audio section already has mid a0; the video section has none.
        fm.icelink.sdp.SessionDescription remote = fm.icelink.sdp.SessionDescription.parse(
                "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 0\r\nc=IN IP4 0.0.0.0\r\na=mid:a0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\n");
        AttributeWriter writer = new AttributeWriter() { };
        ValueBuilder text = new ValueBuilder();
        // The first call writes the existing a0 and the second assigns 1 to the video section,
        // both into the same builder.
        writer.writeAttribute(text, remote, 0, false, false, false);
        writer.writeAttribute(text, remote, 1, false, false, false);
        assertEquals("a01", writer.getValue());
        assertEquals("1", remote.getMediaDescriptions()[1].getMediaStreamId().getIdentifier());
        // A fresh builder shows that writing section 1 again reuses its mid 1 instead of assigning
        // a new one.
        writer.writeAttribute(new ValueBuilder(), remote, 1, false, false, false);
        assertEquals("1", writer.getValue());
    }
}
