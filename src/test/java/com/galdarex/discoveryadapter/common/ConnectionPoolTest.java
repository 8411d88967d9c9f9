/*
 * Builds connection pools from a configuration with a TL1 pool of at most one handle and a default
 * socket pool of three. It checks that RequestHandler.getConnection opens the default pool's
 * handle with the request's COMM-PARMS. It also checks that a full pool blocks a taker until a
 * handle is returned or removed, and it checks the errors for unknown pools, a missing default and
 * a bad factory class. NetworkElement answers the TL1 commands sent through the handles.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.ClassRule;
import org.junit.Test;


/** Connection pools built from the configuration, and RequestHandler.getConnection. */
public class ConnectionPoolTest {

	@ClassRule
	public static NetworkElement ne = new NetworkElement();

	/**
	 * Each pool names ConnectionFactory and a MaxConnNbr, the limit the waiting test depends on.
	 */
	private static String pool(String name, Class<?> handle, int max) {
		return TestFiles.pool(name, handle, "<FactoryClass>" + ConnectionFactory.class.getName() + "</FactoryClass>"
				+ "<MaxConnNbr>" + max + "</MaxConnNbr>");
	}

	/**
	 * The TL1 pool's limit of one is what makes a second taker wait; Sock is the default pool.
	 */
	private static final String CONFIG = TestFiles.config(TestFiles.mapping("meNm", RecordingHandler.class),
			"<Connections default=\"Sock\">" + pool("TL1", TL1ConnectionHandle.class, 1) + pool("Sock", SocketConnectionHandle.class, 3)
					+ "</Connections>", "");


	@Test
	public void requestHandlerOpensTheDefaultPoolsHandleWithTheCommParms() throws Exception {
		DiscoveryRequestContext context = new DiscoveryRequestContext(CONFIG);
		Request req = new Request(context, TestFiles.request("<meNm>DB^LOC^NODE</meNm>", "Hostname", "127.0.0.1",
				"Port", String.valueOf(ne.getPort()), "Username", "admin", "Password", "secret", "TimeoutInSec", "5"));
		RecordingHandler handler = new RecordingHandler();
		handler.processRequest(req);

		// The request names no "Connection" pool, so the handle comes from the default pool, Sock,
		// and TimeoutInSec ends up among its additional parameters.
		ConnectionHandle conn = handler.getConnection(req);
		assertTrue(conn instanceof SocketConnectionHandle);
		assertEquals("Sock", conn.getName());
		assertEquals("5", conn.additionalParams.getProperty("TimeoutInSec"));
		assertTrue(conn.execute("RTRV-EQPT:NODE:ALL:7;")[2].contains("M  7 COMPLD"));

		handler.returnConnection(conn);
		// The returned handle is the one the pool hands out next.
		assertSame(conn, context.getConnectionPoolManager().getDefaultConnection());
		context.cleanup();
	}

	@Test
	public void maxConnNbrMakesASecondTakerWaitUntilAHandleIsReturnedOrRemoved() throws Exception {
		ConnectionPoolManager cpm = new DiscoveryRequestContext(CONFIG).getConnectionPoolManager();
		ConnectionHandle first = cpm.getConnection("TL1");
		assertTrue(first instanceof TL1ConnectionHandle);

		// The second take runs on another thread, because with the limit of one it blocks.
		CompletableFuture<ConnectionHandle> second = CompletableFuture.supplyAsync(() -> take(cpm));
		try {
			// Still blocked after 300 ms, which shows the taker waits instead of failing or
			// opening a second handle.
			second.get(300, TimeUnit.MILLISECONDS);
			fail("the second taker did not wait");
		} catch (TimeoutException expected) {
		}
		cpm.returnConnection(first);
		// Returning the handle wakes the waiter and gives it that same handle.
		assertSame(first, second.get(5, TimeUnit.SECONDS));

		CompletableFuture<ConnectionHandle> third = CompletableFuture.supplyAsync(() -> take(cpm));
		// The sleep lets the third taker start waiting before the handle is removed.
		Thread.sleep(300);
		cpm.removeConnection(first);
		// Removal frees the pool's only place, so the waiter gets a new handle instead of the
		// removed one.
		assertNotSame(first, third.get(5, TimeUnit.SECONDS));
	}

	/**
	 * Wraps the checked DiscoveryException, which a supplyAsync supplier cannot throw.
	 */
	private static ConnectionHandle take(ConnectionPoolManager cpm) {
		try {
			return cpm.getConnection("TL1");
		} catch (DiscoveryException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void unknownPoolGivesDscom0005AMissingDefaultDscom0006AndAnUnknownFactoryClassTheFallbackMessage() throws Exception {
		ConnectionPoolManager cpm = new DiscoveryRequestContext(CONFIG).getConnectionPoolManager();
		try {
			cpm.getConnection("SNMP");
			fail();
		} catch (DiscoveryException e) {
			assertEquals("System not supported: no connection pool is named SNMP.", e.getMessage());
		}
		// A configuration without Connections falls back to the default pool name NONE, which no
		// pool has.
		ConnectionPoolManager none = new DiscoveryRequestContext(TestFiles.config("", "", "")).getConnectionPoolManager();
		try {
			none.getDefaultConnection();
			fail();
		} catch (DiscoveryException e) {
			assertEquals("Invalid default connection: no connection pool is named NONE.", e.getMessage());
		}
		// A code that the bundle lacks gives the plain listing, its quote and parameters kept as they are.
		try {
			// A factory class that cannot be loaded already fails when the context is built.
			new DiscoveryRequestContext(TestFiles.config("", "<Connections>" + TestFiles.pool("Bad", TL1ConnectionHandle.class,
					"<FactoryClass>no.such.Factory</FactoryClass>") + "</Connections>", ""));
			fail();
		} catch (DiscoveryException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Message code: Factory class not valid for connection '. Params: \n#1 = Bad\n"));
		}
	}
}
