/*
 * Runs a meNm request through RecordingHandler under different application switches and checks the
 * response text. By default the XML is indented and writes the version placeholder. With
 * MinimizeXml and UseEmptyVersion it has no whitespace between tags and no version element. The
 * error tests call Response.makeErrorXML directly.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The response XML and its MinimizeXml and UseEmptyVersion switches. */
public class ResponseXmlTest {

	/**
	 * switches fills the application part of the configuration.
	 */
	private static String respond(String switches) throws Exception {
		DiscoveryRequestContext context = new DiscoveryRequestContext(
				TestFiles.config(TestFiles.mapping("meNm", RecordingHandler.class), switches, ""));
		return context.processRequest(TestFiles.request("<meNm>DB^LOC^NODE</meNm>"));
	}

	@Test
	public void minimizeXmlAndUseEmptyVersionChangeTheResponse() throws Exception {
		String plain = respond("");
		assertTrue(plain, plain.contains(">\n"));
		assertTrue(plain, plain.contains("<version>*** Not Set ***</version>"));
		assertTrue(plain, plain.contains("<aliasName>TID</aliasName>"));

		String minimized = respond("<MinimizeXml>true</MinimizeXml><UseEmptyVersion>true</UseEmptyVersion>");
		assertTrue(minimized, minimized.contains("<MTOSI_Envelope><MTOSI_Header><domain>Inventory</domain>"));
		// No whitespace run may appear between any two tags.
		assertFalse(minimized, minimized.matches("(?s).*>\\s+<.*"));
		assertFalse(minimized, minimized.contains("<version>"));
		assertTrue(minimized, minimized.contains("<aliasValue>NODE</aliasValue>"));
	}

	@Test
	public void errorXmlOfAnyExceptionCarriesTheDiscoveryExceptionInItsCauses() {
		DiscoveryException cause = new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0005", "X");
		// The DiscoveryException sits two causes deep, and its code DSCOM.0005 with argument X
		// still gives the reason text.
		String xml = Response.makeErrorXML(new Exception(new RuntimeException(cause)), "7");
		assertTrue(xml, xml.contains("<reason>System not supported: no connection pool is named X.</reason>"));
		assertTrue(xml, xml.contains("<correlationId>7</correlationId>"));

		// Any other exception yields a generic internal error, and its own message is not written.
		String internal = Response.makeErrorXML(new Exception("boom"), "7");
		assertTrue(internal, internal.contains("internal error"));
		assertFalse(internal, internal.contains("boom"));
	}
}
