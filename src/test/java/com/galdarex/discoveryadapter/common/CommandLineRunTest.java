/*
 * Runs TestClass in a child JVM against the example configuration and NetworkElement, then reads
 * the result file it writes beside the request. The child's default charset is ISO-8859-1 and the
 * request holds an Ö, so the result only matches if TestClass reads and writes UTF-8 itself. A
 * second test checks the usage text and the exit code for a wrong argument count.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;


/** TestClass with the example configuration against the TL1 network-element stand-in. */
public class CommandLineRunTest {

	@ClassRule
	public static NetworkElement ne = new NetworkElement();

	/**
	 * A per-test rule, so each test gets a fresh folder for its request and result files.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();


	/** TestClass in a JVM of its own, whose default charset is not UTF-8. */
	private static Process testClass(String... args) throws Exception {
		// The child uses the same Java installation and class path as this JVM.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), TestClass.class.getName()));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so the assertion messages show both. Each test reads the
		// whole output before waitFor, so a full pipe cannot block the child.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	public void exampleRequestWritesTheInventoryOfTheNetworkElement() throws Exception {
		// The example request's port 3083 is replaced with the live NetworkElement port, and the
		// ME name gets a non-ASCII letter.
		String request = new String(Files.readAllBytes(new File("example/request.xml").toPath()), StandardCharsets.UTF_8)
				.replace("<propValue>3083</propValue>", "<propValue>" + ne.getPort() + "</propValue>").replace("DB^LOC", "DB^LÖC");
		File requestFile = TestFiles.write(dir.newFile("request.xml"), request);

		Process p = testClass("example/config.xml", requestFile.getPath());
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("Elapsed time: "));

		// TestClass writes its result to the request path with "Result.xml" appended.
		String xml = new String(Files.readAllBytes(new File(requestFile.getPath() + "Result.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<operationStatus>SUCCESS</operationStatus>"));
		assertTrue(xml, xml.contains("<meNm>DB^LÖC^NODE</meNm>"));
		assertTrue(xml, xml.contains("<ehNm>/shelf=1</ehNm>"));
		assertTrue(xml, xml.contains("<ehNm>/shelf=1/slot=3</ehNm>"));
		assertTrue(xml, xml.contains("<installedEquipmentObjectType>OC48</installedEquipmentObjectType>"));
		assertTrue(xml, xml.contains("<ptpNm>/shelf=1/slot=3/port=4</ptpNm>"));
		// The FILLER card is ignored by the example's EquipmentInfo: its slot stays empty.
		assertTrue(xml, !xml.contains("FILLER"));
	}

	@Test
	public void wrongArgumentCountPrintsTheUsageAndExitsWithOne() throws Exception {
		// One argument instead of two must print the usage and exit with 1.
		Process p = testClass("only-one");
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, p.waitFor());
		assertTrue(out, out.contains("Usage:  TestClass <config_file> <xml_request_file>"));
	}
}
