/*
 * Deploys the adapter bean once for the whole class into an embedded container booted through
 * ContainerRun.boot, and points it at a configuration file in a class-wide temporary folder. Each
 * test then sends an XML request over the in-VM broker through ContainerRun.send and checks the
 * reply. NetworkElement serves the TL1 port that the COMM-PARMS name. The context and configFile
 * are static and shared by every test, so a test that rewrites the configuration must restore it
 * before it ends.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.AppModule;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.config.EjbModule;
import org.apache.openejb.config.FinderFactory;
import org.apache.openejb.config.ReadDescriptors;
import org.apache.openejb.jee.EjbJar;
import org.apache.openejb.jee.EnvEntry;
import org.apache.openejb.loader.SystemInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.ContainerRun;
import example.InventoryHandler;

/**
 * DiscoveryAdapter deployed in an embedded OpenEJB container from the shipped
 * META-INF/ejb-jar.xml, with its configurationFile pointed at this test's configuration.
 */
public class AdapterContainerTest {

	/**
	 * A class rule, so the folder and configFile stay in place for as long as the deployed bean
	 * can read them.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	@ClassRule
	public static NetworkElement ne = new NetworkElement();

	private static Context context;
	private static File configFile;

	/**
	 * aidNm requests go to SocketAdapterHandler and meNm requests to InventoryHandler, over a
	 * single TL1 pool. The application fragment is appended after the Connections element, for
	 * example a ReferenceDataFile.
	 */
	private static String config(String application) {
		return TestFiles.config(
				TestFiles.mapping("aidNm", SocketAdapterHandler.class) + TestFiles.mapping("meNm", InventoryHandler.class),
				"<Connections>" + TestFiles.pool("TL1", TL1ConnectionHandle.class, "") + "</Connections>" + application, "");
	}

	@BeforeClass
	public static void deployAdapter() throws Exception {
		// Written before deployment because the env entry set below names this path.
		configFile = TestFiles.write(dir.newFile("config.xml"), config(""));

		Properties p = new Properties();
		// boot adds the extra properties after its defaults, so this value wins. With classpath
		// deployment off, the only deployment is the one below, with the rewritten env entry.
		p.put("openejb.deployments.classpath", "false");
		context = ContainerRun.boot(p);
		// The shipped descriptor is read and its configurationFile entry rewritten before the
		// module is built from it.
		EjbJar ejbJar = ReadDescriptors.readEjbJar(AdapterContainerTest.class.getResourceAsStream("/META-INF/ejb-jar.xml"));
		for (EnvEntry entry : ejbJar.getEnterpriseBean("DiscoveryAdapter").getEnvEntry()) {
			if (entry.getEnvEntryName().equals("configurationFile")) {
				entry.setEnvEntryValue(configFile.getPath());
			}
		}
		EjbModule module = new EjbModule(ejbJar);
		module.setFinder(FinderFactory.createFinder(module));
		// Deploys into the container booted above, so it has to come after boot.
		SystemInstance.get().getComponent(Assembler.class)
				.createApplication(new ConfigurationFactory().configureApplication(new AppModule(module)));
	}

	@AfterClass
	public static void shutDown() throws Exception {
		context.close();
	}

	/** The COMM-PARMS that reach the TL1 stand-in, then the given name, value pairs. */
	private static String[] commParms(String... more) {
		// Extra pairs are appended after the base ones: commParms("Command", "X") gives ten
		// strings, with Command and X at indexes 8 and 9.
		String[] parms = { "Hostname", "127.0.0.1", "Port", String.valueOf(ne.getPort()), "Username", "admin",
				"Password", "secret" };
		String[] all = Arrays.copyOf(parms, parms.length + more.length);
		System.arraycopy(more, 0, all, parms.length, more.length);
		return all;
	}

	private static String send(String baseInstance, String[] commParms, String correlationId) throws Exception {
		// Fails at once if no reply arrives within 30 s or if the correlation ID is not echoed
		// back.
		Message reply = ContainerRun.send(TestFiles.request(baseInstance, commParms), correlationId, false, 30000);
		assertNotNull("no reply", reply);
		assertEquals(correlationId, reply.getJMSCorrelationID());
		return ((TextMessage) reply).getText();
	}

	@Test
	public void requestThroughOnMessageGivesTheInventoryOnTheResponseTopic() throws Exception {
		// meNm routes the request to InventoryHandler, whose port names come from the network
		// element's RTRV-EQPT reply.
		String xml = send("<meNm>DB^LOC^NODE</meNm>", commParms(), "c-1");
		assertTrue(xml, xml.contains("<operationStatus>SUCCESS</operationStatus>"));
		assertTrue(xml, xml.contains("<ptpNm>/shelf=1/slot=1/port=2</ptpNm>"));
	}

	/** A working context factory, but not one that the shipped ejb-jar.xml allows. */
	public static class OtherContextFactory extends ActiveMQInitialContextFactory {
	}

	@Test
	public void testConnectionGivesAnEmptyActiveReplyOnlyThroughAnAllowedContextFactory() throws Exception {
		// With testConnection set, the reply carries the adapterStatus "Active", an empty body and
		// the correlation ID.
		Message reply = ContainerRun.send(TestFiles.request("<meNm>DB^LOC^NODE</meNm>"), "c-2", true, 30000);
		assertEquals("Active", reply.getStringProperty("adapterStatus"));
		assertEquals("", ((TextMessage) reply).getText());
		assertEquals("c-2", reply.getJMSCorrelationID());

		// The same request whose response parameters name a factory that the descriptor does not
		// allow gets no reply, so send returns null after 3 s.
		assertNull(ContainerRun.send(TestFiles.request("<meNm>DB^LOC^NODE</meNm>"), "c-7", true, 3000,
				ContainerRun.RESPONSE_JNDI_PARAMETERS.replace(ActiveMQInitialContextFactory.class.getName(),
						OtherContextFactory.class.getName())));
	}

	@Test
	public void configurationThatCannotBeLoadedGivesTheErrorXml() throws Exception {
		// The bean reads the configuration file anew for each message.
		TestFiles.write(configFile, config("<ReferenceDataFile>/nonexistent/ref.xml</ReferenceDataFile>"));
		// The finally block writes the valid configuration back, so the tests that follow are not
		// run against the broken one.
		try {
			String xml = send("<meNm>DB^LOC^NODE</meNm>", commParms(), "c-3");
			assertTrue(xml, xml.contains("<correlationId>c-3</correlationId>"));
			// A failed load is still answered with error XML that carries the request's
			// correlation ID.
			assertTrue(xml, xml.contains("<reason>Unable to load the reference data file /nonexistent/ref.xml"));
		} finally {
			TestFiles.write(configFile, config(""));
		}
	}

	@Test
	public void handlerInsideTheBeanUsesTheSocketAdapterADenyGivesDscom0003AndARefusedLoginDscom0002() throws Exception {
		// aidNm routes the request to SocketAdapterHandler, which sends the Command COMM-PARM as
		// it is and reports the quoted reply line as the productName.
		String xml = send("<aidNm>A</aidNm><meNm>DB^LOC^NODE</meNm>", commParms("Command", "RTRV-EQPT:NODE:ALL:8;"), "c-4");
		assertTrue(xml, xml.contains("<productName>\"SLOT-1-3::CARD=GE,PORTS=4\"</productName>"));

		// The network element denies DLT-EQPT, which maps to EXCPT_UNABLE_TO_COMPLY.
		String denied = send("<aidNm>A</aidNm>", commParms("Command", "DLT-EQPT:NODE:ALL:8;"), "c-5");
		assertTrue(denied, denied.contains("<exception>EXCPT_UNABLE_TO_COMPLY</exception>"));
		assertTrue(denied, denied.contains("<reason>The network element denied the command:"));

		// A later Password pair carrying a wrong value makes the login fail, which maps to
		// EXCPT_ACCESS_DENIED.
		String refused = send("<aidNm>A</aidNm>", commParms("Password", "wrong", "Command", "RTRV-EQPT:NODE:ALL:8;"), "c-6");
		assertTrue(refused, refused.contains("<exception>EXCPT_ACCESS_DENIED</exception>"));
		assertTrue(refused, refused.contains("<reason>Login to the network element failed for user admin.</reason>"));
	}
}
