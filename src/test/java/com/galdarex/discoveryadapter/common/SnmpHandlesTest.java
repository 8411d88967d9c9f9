/*
 * Exercises the SNMP connection handles against one snmpd started for the whole class. The
 * connection pools come from a configuration of five pools: SNMP4J, SNMPConnectionHandle for v2c
 * and for v3, and two iReasoning pools that differ in MIB path and files. Each test takes a handle
 * from the pool manager, opens it with the agent's COMM-PARMS, runs SNMPCommands by action and
 * OID, and checks the name=value rows or the DiscoveryException's code and message. It also counts
 * descriptors in /proc/self/fd to check socket cleanup on reopen, and tests the EquipmentModelBase
 * helpers that group walk rows by table index.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The three SNMP handles against a real snmpd, and the SNMP table helpers of EquipmentModelBase. */
public class SnmpHandlesTest {

	/**
	 * The folder holds the rewritten snmpd.conf and the MIB copies that the iReasoningNetSnmp pool
	 * loads.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static SnmpAgent agent;
	private static ConnectionPoolManager pools;

	/**
	 * Puts MibVersion, MibPath and one MibFile element per file into the pool's extra
	 * configuration.
	 */
	private static String pool(String name, Class<?> handle, String mibVersion, String mibPath, String... mibFiles) {
		StringBuilder files = new StringBuilder();
		for (String file : mibFiles) {
			files.append("<MibFile>").append(file).append("</MibFile>");
		}
		return TestFiles.pool(name, handle, "<MibVersion>" + mibVersion + "</MibVersion><MibPath>" + mibPath
				+ "</MibPath><MibFiles>" + files + "</MibFiles>");
	}

	@BeforeClass
	public static void startAgent() throws Exception {
		agent = new SnmpAgent(dir.getRoot());
		// Debian's NET-SNMP MIBs (from the snmpd package) import enterprises, which EXAMPLE-MIB.txt defines.
		for (String file : new String[] { "example/EXAMPLE-MIB.txt", "/usr/share/snmp/mibs/NET-SNMP-MIB.txt",
				"/usr/share/snmp/mibs/NET-SNMP-TC.txt" }) {
			// Copies keep only the file name, so the pool's MibPath pointing at the folder root
			// finds them.
			Files.copy(Paths.get(file), dir.getRoot().toPath().resolve(Paths.get(file).getFileName()));
		}
		Class<?> iReasoning = com.galdarex.discoveryadapter.common.ireasoning.SNMPConnectionHandle.class;
		// Only iReasoningNetSnmp points its MibPath at the temporary folder; the other four use
		// example/.
		pools = new DiscoveryRequestContext(TestFiles.config("", "<Connections>"
				+ pool("SNMP4J", SNMP4JConnectionHandle.class, "", "example/", "EXAMPLE-MIB.txt")
				+ pool("SNMP", SNMPConnectionHandle.class, "2C", "example/", "EXAMPLE-MIB.txt")
				+ pool("SNMPv3", SNMPConnectionHandle.class, "3", "example/", "EXAMPLE-MIB.txt")
				+ pool("iReasoning", iReasoning, "", "example/", "EXAMPLE-MIB.txt")
				+ pool("iReasoningNetSnmp", iReasoning, "", dir.getRoot() + "/", "EXAMPLE-MIB.txt", "NET-SNMP-MIB.txt",
						"NET-SNMP-TC.txt")
				+ "</Connections>", "")).getConnectionPoolManager();
	}

	@AfterClass
	public static void stopAgent() {
		agent.close();
	}

	private static ConnectionHandle open(String pool, Properties commParms) throws DiscoveryException {
		ConnectionHandle handle = pools.getConnection(pool);
		handle.openConnection(commParms);
		return handle;
	}

	private static String[] run(ConnectionHandle handle, String action, String oid) throws DiscoveryException {
		SNMPCommand cmd = new SNMPCommand();
		cmd.setAction(action);
		cmd.setOID(oid);
		return handle.execute(cmd);
	}

	/**
	 * Passes only if execute throws a DiscoveryException with that error code and a message
	 * containing the text.
	 */
	private static void assertFails(String errorCode, String message, ConnectionHandle handle, String action, String oid) {
		try {
			run(handle, action, oid);
			fail(action + " " + oid);
		} catch (DiscoveryException e) {
			assertEquals(errorCode, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/** Reopening an open handle three times and closing it leaves no session's socket behind. */
	private static void assertReopeningAndClosingLeavesNoSocket(ConnectionHandle handle, String action) throws Exception {
		// Counts this process's open file descriptors through /proc, so the check needs Linux.
		int descriptors = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 3; i++) {
			handle.openConnection(agent.commParms());
			run(handle, action, "1.3.6.1.2.1.1.1.0");
		}
		handle.closeConnection();
		// Allows fewer than two extra descriptors after closing, so three reopenings that each
		// left a socket open would fail.
		assertTrue(new File("/proc/self/fd").list().length < descriptors + 2);
	}

	@Test
	public void snmp4jWalksASubtreeAndAnswersGetWithNotImplemented() throws Exception {
		ConnectionHandle handle = open("SNMP4J", agent.commParms());
		String[] rows = run(handle, "WALK", "1.3.6.1.2.1.2.2.1.2");
		// Rows are the OID suffix below the walked column, for example interface 1 as 2.1=lo.
		assertTrue(Arrays.toString(rows), Arrays.asList(rows).contains("2.1=lo"));
		for (String row : rows) {
			assertTrue(row, row.startsWith("2."));
		}
		// Walking below an instance that does not exist yields an empty array, not an error.
		assertEquals(0, run(handle, "WALK", "1.3.6.1.2.1.2.2.1.2.999").length);
		assertFails("EXCPT_NOT_IMPLEMENTED", "GET_ACTION not supported", handle, "GET", "1.3.6.1.2.1.1.1.0");
		assertReopeningAndClosingLeavesNoSocket(handle, "WALK");

		// A freshly found free port has no agent, and with a 300 ms timeout and no retries the
		// walk fails quickly.
		ConnectionHandle silent = open("SNMP4J", agent.commParms("Port", String.valueOf(SnmpAgent.freeUdpPort()),
				"TimeoutInMillisec", "300", "Retries", "0"));
		assertFails("EXCPT_COMM_FAILURE", "The SNMP agent gave no answer.", silent, "WALK", "1.3.6.1.2.1.1");
	}

	@Test
	public void adventNetGetGetNextAndWalkWithV2cAndTheV3User() throws Exception {
		// The agent refuses the community "refused": only SNMPv3 with the user can answer the second run.
		for (String community : new String[] { "public", "refused" }) {
			// The first pass uses v2c with community public. The second uses the v3 pool with the
			// user while sending the refused community.
			ConnectionHandle handle = open(community.equals("public") ? "SNMP" : "SNMPv3",
					agent.commParms("readcommunity", community, "Username", "adapter", "Password", "adapterpass"));
			String[] get = run(handle, "GET", "sysDescr.0");
			assertEquals(1, get.length);
			assertTrue(get[0], get[0].startsWith("1.0=Linux"));
			// GETNEXT on the bare column returns the same row as GET on instance 0.
			assertEquals(get[0], run(handle, "GETNEXT", "sysDescr")[0]);
			List<String> walk = Arrays.asList(run(handle, "WALK", "ifDescr"));
			assertTrue(walk.toString(), walk.contains("2.1=lo"));
			// The ifDescr walk has one row per interface, so its length must equal the ifNumber
			// value taken from after the =.
			assertEquals(Integer.parseInt(run(handle, "GET", "ifNumber.0")[0].replaceAll(".*=", "")), walk.size());
			// An unknown name gives no rows from this handle, while the iReasoning handle throws
			// for the same name.
			assertEquals(0, run(handle, "GET", "noSuchObjectName.0").length);
			handle.closeConnection();
		}
		ConnectionHandle wrongPassword = open("SNMPv3", agent.commParms("Username", "adapter", "Password", "wrongpass",
				"TimeoutInMillisec", "300"));
		// A wrong v3 password gets no answer, and the handle reports this as invalid input with
		// the no-answer message.
		assertFails("EXCPT_INVALID_INPUT", "The SNMP agent gave no answer.", wrongPassword, "GET", "sysDescr.0");
	}

	@Test
	public void iReasoningTranslatesNamesAndEnumerationsAndRejectsUnknownNames() throws Exception {
		ConnectionHandle handle = open("iReasoning", agent.commParms());
		// iReasoning writes symbolic names with their instance and enumeration labels, for example
		// ifOperStatus.1=up.
		assertTrue(run(handle, "GET", "sysDescr.0")[0].startsWith("sysDescr.0=Linux"));
		assertTrue(run(handle, "GETNEXT", "sysDescr")[0].startsWith("sysDescr.0=Linux"));
		List<String> walk = Arrays.asList(run(handle, "WALK", "ifOperStatus"));
		assertTrue(walk.toString(), walk.contains("ifOperStatus.1=up"));
		assertEquals(run(handle, "WALK", "ifDescr").length, walk.size());
		String[] indexes = run(handle, "WALK", "ifIndex");
		assertEquals(walk.size(), indexes.length);
		for (String row : indexes) {
			// The backreference requires each ifIndex row's value to equal its own index.
			assertTrue(row, row.matches("ifIndex\\.(\\d+)=\\1"));
		}
		assertFails("EXCPT_INVALID_INPUT", "Requested OID is invalid", handle, "GET", "noSuchObjectName.0");
		assertReopeningAndClosingLeavesNoSocket(handle, "GET");
		ConnectionHandle netSnmp = open("iReasoningNetSnmp", agent.commParms());
		// With the copied MIBs loaded, the sysObjectID value is written as a MIB name rather than
		// a numeric OID.
		assertEquals("sysObjectID.0=linux", run(netSnmp, "GET", "sysObjectID.0")[0]);

		ConnectionHandle silent = open("iReasoning", agent.commParms("Port", String.valueOf(SnmpAgent.freeUdpPort()),
				"TimeoutInMillisec", "200"));
		// iReasoning reports the timeout as a communication failure whose message carries an
		// IOException.
		assertFails("EXCPT_COMM_FAILURE", "java.io.IOException", silent, "GET", "sysDescr.0");
	}

	@Test
	public void tableHelpersArrangeRealWalkOutputByIndex() throws Exception {
		ConnectionHandle handle = open("iReasoning", agent.commParms());
		String[] rows = run(handle, "WALK", "ifEntry");
		Hashtable cache = new Hashtable();
		// arrangeResultByIndex fills the cache with the ifEntry walk rows grouped by table index,
		// so values can be looked up by index and column name.
		EquipmentModelBase.arrangeResultByIndex(cache, rows);
		assertEquals("lo", EquipmentModelBase.getTableDataAttributeValue(cache, new SNMPTableIndex("1"), "ifDescr"));
		assertEquals("up", EquipmentModelBase.getTableDataAttributeValue(cache, new SNMPTableIndex("1"), "ifOperStatus"));
		// An index with no rows gives an empty string, not null.
		assertEquals("", EquipmentModelBase.getTableDataAttributeValue(cache, new SNMPTableIndex("999"), "ifDescr"));

		Hashtable results = new Hashtable();
		results.put("sysDescr", run(handle, "GET", "sysDescr.0"));
		assertTrue(EquipmentModelBase.getScalarResult(results, "sysDescr").startsWith("Linux"));
		// A key missing from the results gives an empty string.
		assertEquals("", EquipmentModelBase.getScalarResult(results, "sysName"));

		List<SNMPTableIndex> order = new ArrayList<SNMPTableIndex>();
		for (String index : new String[] { "10", "9", "1.2", "1.10" }) {
			order.add(new SNMPTableIndex(index));
		}
		// SNMPTableIndex sorts numerically, component by component: 1.2 comes before 1.10, and 9
		// before 10.
		Collections.sort(order);
		assertEquals("[1.2, 1.10, 9, 10]", order.toString());
		try {
			// A non-numeric component makes the constructor throw DiscoveryException with a
			// message naming the component and the whole index.
			new SNMPTableIndex("1.x");
			fail();
		} catch (DiscoveryException e) {
			assertEquals("Invalid SNMP table index component 'x' in '1.x'.", e.getMessage());
		}
	}
}
