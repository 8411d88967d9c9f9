/*
 * Checks both connection handle kinds against a local TL1 server kept by a class rule. It covers a
 * login with a retrieve, refused logins, a denied command, a port with nothing listening, and
 * parameter substitution in a TL1 command pattern. Each handle connects to loopback as user admin
 * with empty properties.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;

import tl1sim.TL1NetworkElement;

/** TL1ConnectionHandle and SocketConnectionHandle against the TL1 network-element stand-in. */
public class TL1HandleTest {

	@ClassRule
	public static NetworkElement ne = new NetworkElement();


	private static ConnectionHandle[] handles() {
		return new ConnectionHandle[] { new TL1ConnectionHandle(null, "TL1"), new SocketConnectionHandle(null, "Sock") };
	}

	private static void open(ConnectionHandle handle, String password) throws DiscoveryException {
		handle.openConnection("127.0.0.1", ne.getPort(), "admin", password, new Properties());
	}

	@Test
	public void bothHandlesLogInAndExecuteACommand() throws Exception {
		for (ConnectionHandle handle : handles()) {
			open(handle, "secret");
			// The ctag 5 in the command's fourth field comes back in the header line, and the
			// reply lines are joined with newlines so the checks can search one string.
			String reply = String.join("\n", handle.execute(new Command("RTRV-EQPT:NODE:ALL:5;")));
			assertTrue(reply, reply.contains("M  5 COMPLD"));
			assertTrue(reply, reply.contains("\"SLOT-1-3::CARD=GE,PORTS=4\""));
			// A TL1 reply ends with its ";" line.
			assertTrue(reply, reply.endsWith(";"));
			handle.closeConnection();
		}
	}

	@Test
	public void wrongPasswordGivesDscom0036AndADenyReplyGivesDscom0037() throws Exception {
		for (ConnectionHandle handle : handles()) {
			// A refused login is not kept: the next command logs in again, and is refused again.
			for (int attempt = 0; attempt < 2; attempt++) {
				try {
					if (attempt == 0) {
						open(handle, "wrong");
					} else {
						handle.execute("RTRV-EQPT:NODE:ALL:5;");
					}
					fail(handle.getName());
				} catch (DiscoveryException e) {
					assertEquals("EXCPT_ACCESS_DENIED", e.getErrorCode());
					assertEquals("Login failed for user admin.", e.getMessage());
				}
			}
		}
		for (ConnectionHandle handle : handles()) {
			open(handle, "secret");
			try {
				handle.execute("RTRV-ALM-ALL:NODE::6;");
				fail(handle.getName());
			} catch (DiscoveryException e) {
				assertEquals("EXCPT_UNABLE_TO_COMPLY", e.getErrorCode());
				// The denied reply's text, with its indented IICM line, must appear in the
				// message, hence the " +" in the pattern.
				assertTrue(e.getMessage(), e.getMessage().matches("The network element denied the command: +IICM .*;"));
			}
			handle.closeConnection();
		}
	}

	@Test
	public void noListenerGivesACommFailure() throws Exception {
		// Port 0 lets the system pick a free port, and closing the server at once leaves that port
		// with nothing listening; the reply file must still be readable, as the constructor reads
		// it.
		TL1NetworkElement closed = new TL1NetworkElement(0, "example/tl1-replies.txt", "a", "b");
		int freePort = closed.getPort();
		closed.close();
		try {
			new TL1ConnectionHandle(null, "TL1").openConnection("127.0.0.1", freePort, "admin", "secret", new Properties());
			fail();
		} catch (DiscoveryException e) {
			assertEquals("EXCPT_COMM_FAILURE", e.getErrorCode());
		}
	}

	@Test
	public void tl1CommandPatternGetsEachParameterReplaced() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("TID", "NODE1");
		params.put("AID", "1-1");
		// TID becomes NODE1 and AID becomes 1-1, while the verb and the ctag 9 stay as written.
		assertEquals("RTRV-EQPT:NODE1:1-1:9;", RequestHandler.getTL1Command("RTRV-EQPT:TID:AID:9;", params));
	}
}
