/*
 * Builds a DiscoveryRequestContext from configuration strings and checks its side effects. A
 * date-stamped log file is created, and reference data and equipment info are read from their own
 * files. A log4j properties file or the ExclusionLevel sets the root logger's level, and a missing
 * reference data file raises an error. The log4j root logger is global, so the second test's two
 * contexts run in order, and each assertion reads the level right after its own context is built.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A context built from a configuration: logging, reference data and equipment info. */
public class ContextConfigurationTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void dateStampedLogFileAndReferenceDataAndEquipmentInfoFromTheirOwnFiles() throws Exception {
		// The file maps OME.* to Optical, while the inline ReferenceData maps .* to Inline. The
		// lookup of X gives "none" instead of Inline, which shows that the inline data is not used
		// once a file is named.
		File refData = TestFiles.write(dir.newFile("ref.xml"), "<Galdarex><ReferenceData><Category>"
				+ "<Mapping><From>OME.*</From><To>Optical</To></Mapping></Category></ReferenceData></Galdarex>");
		File eqInfo = TestFiles.write(dir.newFile("eq.xml"), "<Galdarex><EquipmentInfo><CardSupportedType>"
				+ "<Filler action=\"skip\">FILLER</Filler></CardSupportedType></EquipmentInfo></Galdarex>");
		String logBase = new File(dir.getRoot(), "adapter").getPath();
		String config = TestFiles.config("", "<Logging><EchoToScreen>false</EchoToScreen>"
				+ "<FileName>" + logBase + "</FileName><AppendDateTimeToFileName>true</AppendDateTimeToFileName>"
				+ "<DateTimeFormat>yyyyMMdd</DateTimeFormat><FileExtension>.log</FileExtension></Logging>"
				+ "<ReferenceDataFile>" + refData + "</ReferenceDataFile><EquipmentInfoFile>" + eqInfo + "</EquipmentInfoFile>",
				"<ReferenceData><Category><Mapping><From>.*</From><To>Inline</To></Mapping></Category></ReferenceData>");

		DiscoveryRequestContext context = new DiscoveryRequestContext(config);

		// With the date appended, the base "adapter", the format yyyyMMdd and the extension .log
		// give a name such as adapter_ plus eight digits plus .log; exactly one such file must
		// exist.
		File[] logs = dir.getRoot().listFiles((d, name) -> name.matches("adapter_\\d{8}\\.log"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("DiscoveryRequestContext Constructor"));
		assertEquals("Optical", context.getReferenceData().lookupReference("Category", "OME6500"));
		assertEquals("none", context.getReferenceData().lookupReference("Category", "X", "none"));
		assertEquals("skip", context.getEquipmentInfo().lookupAttributeValueByInfoEntryNodeName(
				"CardSupportedType", "Filler", "action"));
	}

	@Test
	public void log4jPropertiesFileIsLoadedAndExclusionLevelAppliesOtherwise() throws Exception {
		// The properties file sets the root level to WARN, which the context must apply.
		File props = TestFiles.write(dir.newFile("log4j.properties"),
				"log4j.rootLogger=WARN, A\nlog4j.appender.A=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.A.layout=org.apache.log4j.PatternLayout\n");
		new DiscoveryRequestContext(TestFiles.config("", "<Logging><ConfigurationFile>" + props
				+ "</ConfigurationFile></Logging>", ""));
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());

		// With no properties file, ExclusionLevel sets the root level, here ERROR.
		new DiscoveryRequestContext(TestFiles.config("", "<Logging><EchoToFile>false</EchoToFile>"
				+ "<ExclusionLevel>ERROR</ExclusionLevel></Logging>", ""));
		assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
	}

	@Test
	public void missingReferenceDataFileGivesDscom0024() throws Exception {
		try {
			new DiscoveryRequestContext(TestFiles.config("", "<ReferenceDataFile>/nonexistent/ref.xml</ReferenceDataFile>", ""));
			throw new AssertionError("no exception");
		} catch (DiscoveryException e) {
			// The failed load is reported as EXCPT_INTERNAL_ERROR, and its message starts with the
			// path.
			assertEquals("EXCPT_INTERNAL_ERROR", e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to load the reference data file /nonexistent/ref.xml"));
		}
	}
}
