/*
 * Sends MTOSI requests through DiscoveryRequestContext.processRequest with a configuration of two
 * handler mappings. It then reads back both the Request the handler stored in the static
 * RecordingHandler.lastRequest and the response XML. The mlsnNm mapping comes before the meNm one,
 * so a request holding both goes to OtherHandler. A request that matches neither, or that cannot
 * be parsed, comes back as failure XML. Because lastRequest is static and shared, each test reads
 * it straight after its own processRequest call.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.SAXException;

/** The MTOSI request read into Request and dispatched by RequestHandlerMapping. */
public class RequestDispatchTest {

	/** Answers with an MLSN request type, to show which mapping was chosen. */
	public static class OtherHandler extends RecordingHandler {
		/**
		 * The MLSN type lets req.getType() show that this mapping, not RecordingHandler's, was
		 * chosen.
		 */
		public String getType() {
			return Request.MLSN;
		}
	}

	/**
	 * Mappings are tried in this order: mlsnNm first, then meNm.
	 */
	private static final String CONFIG = TestFiles.config(
			TestFiles.mapping("mlsnNm", OtherHandler.class) + TestFiles.mapping("meNm", RecordingHandler.class), "", "");

	@Test
	public void requestFieldsAreReadAndTheMatchingHandlerAnswers() throws Exception {
		DiscoveryRequestContext context = new DiscoveryRequestContext(CONFIG);
		// The meNm escapes a slash and the propNm escapes a semicolon. The trailing name/value
		// pairs become the COMM-PARMS.
		String xml = context.processRequest(TestFiles.request(
				"<meNm>DB^LOC^NODE\\/1</meNm><ehNm>/shelf=3</ehNm><propNm>EN=net\\;1;SH=s2</propNm>",
				"Hostname", "127.0.0.1", "Port", "3083", "Username", "admin"));

		Request req = RecordingHandler.lastRequest;
		assertEquals("EQ", req.getType());
		// The correlation id 42 comes from the envelope that TestFiles.request builds.
		assertEquals("42", req.getCorrelationId());
		// The escape is stripped, so NODE\/1 reads as NODE/1, and DB^LOC^NODE/1 splits on ^ into
		// database, location and element name.
		assertEquals("DB^LOC^NODE/1", req.getMeNm());
		assertEquals("DB", req.getRegionalDatabase());
		assertEquals("DB", req.getNetworkAccessDomain());
		assertEquals("LOC", req.getLocation());
		assertEquals("NODE/1", req.getMeName());
		assertEquals("NODE/1", req.getAliasValue());
		assertEquals("/shelf=3", req.getEhNm());
		// The propNm EN=net\;1;SH=s2 splits only on unescaped semicolons. EN gives net;1 with its
		// escape removed, and SH gives a Shelf filter of s2, which makes the request filtered and
		// shelf-level.
		assertEquals("net;1", req.getEquipmentNetworkName());
		assertEquals("s2", req.getFilterValue());
		assertEquals("Shelf", req.getFilterType());
		assertTrue(req.isRequestFiltered());
		assertTrue(req.isShelfLevelRequest());
		// Manufacturer and mdNm come from configuration, since the request gives no mdNm.
		assertEquals("Acme", req.getManufacturer());
		assertEquals("MD1", req.getMdNm());
		assertEquals("127.0.0.1", req.getCommParms().get("Hostname"));
		assertEquals("3083", req.getCommParms().get("Port"));
		// Exactly three COMM-PARMS were sent: Hostname, Port and Username.
		assertEquals(3, req.getCommParms().size());

		assertTrue(xml, xml.contains("<operationStatus>SUCCESS</operationStatus>"));
		assertTrue(xml, xml.contains("<meNm>DB^LOC^NODE/1</meNm>"));
		assertTrue(xml, xml.contains("<ehNm>/shelf=3</ehNm>"));
		// The response echoes propNm with its escape kept, while meNm is written unescaped and
		// location joins database and location with ^.
		assertTrue(xml, xml.contains("<propNm>EN=net\\;1;SH=s2</propNm>"));
		assertTrue(xml, xml.contains("<location>DB^LOC</location>"));
		assertTrue(xml, xml.contains("<mdNm>MD1</mdNm>"));
	}

	@Test
	public void firstMappingWhosePathMatchesWinsAndRequestMdNmOverridesConfig() throws Exception {
		DiscoveryRequestContext context = new DiscoveryRequestContext(CONFIG);
		String xml = context.processRequest(TestFiles.request("<meNm>DB^LOC^NODE</meNm><mlsnNm>T1</mlsnNm><mdNm>MD2</mdNm>"));

		Request req = RecordingHandler.lastRequest;
		assertEquals(Request.MLSN, req.getType());
		// The request's mdNm MD2 overrides the configured MD1.
		assertEquals("MD2", req.getMdNm());
		assertFalse(req.isShelfLevelRequest());
		// Without propNm the request is not filtered.
		assertFalse(req.isRequestFiltered());
		assertNull(req.getFilterType());
		assertNull(req.getEquipmentNetworkName());
		// The response's mlsnNm is the location LOC from the meNm, not the request's T1.
		assertTrue(xml, xml.contains("<mlsnNm>LOC</mlsnNm>"));
	}

	@Test
	public void splitStringKeepsEscapedDelimitersAndEvenBackslashesSplit() throws Exception {
		Request req = new Request(new DiscoveryRequestContext(CONFIG), TestFiles.request("<meNm>DB^^NODE</meNm>"));
		// An escaped delimiter stays in its token with the backslash kept. A doubled backslash
		// escapes only itself, so the following semicolon still splits.
		assertEquals("[a\\;b, c]", req.splitString("a\\;b;c", ';').toString());
		assertEquals("[a\\\\, b]", req.splitString("a\\\\;b", ';').toString());
		// Index 0 of a=b=c gives b, and index 1 of EN=x gives an empty string rather than an
		// exception.
		assertEquals("b", req.getParamFromString("a=b=c", 0));
		assertEquals("", req.getParamFromString("EN=x", 1));
		// stripEscapeChars turns an escaped backslash into a single one.
		assertEquals("a\\b", req.stripEscapeChars("a\\\\b"));
		// StringTokenizer skips the empty token, so NODE becomes the location.
		assertEquals("NODE", req.getLocation());
		// With NODE taken as the location, no part is left for the element name, which reads as
		// empty.
		assertEquals("", req.getMeName());
	}

	@Test
	public void noMatchingMappingGivesTheDscom0028ErrorXml() throws Exception {
		DiscoveryRequestContext context = new DiscoveryRequestContext(CONFIG);
		// An aidNm alone matches neither mapping, yet the failure XML keeps the request's
		// correlation id.
		String xml = context.processRequest(TestFiles.request("<aidNm>X</aidNm>"));

		assertTrue(xml, xml.contains("<operationStatus>FAILURE</operationStatus>"));
		assertTrue(xml, xml.contains("<correlationId>42</correlationId>"));
		assertTrue(xml, xml.contains("<exception>EXCPT_INVALID_INPUT</exception>"));
		assertTrue(xml, xml.contains("<reason>No request handler mapping matches the request.</reason>"));
	}

	@Test
	public void unreadableRequestGivesInvalidInputWithTheDefaultCorrelationId() throws Exception {
		// A truncated envelope cannot be parsed, so no correlation id is read and 000000 is
		// written.
		String xml = new DiscoveryRequestContext(CONFIG).processRequest("<MTOSI_Envelope>");

		assertTrue(xml, xml.contains("<correlationId>000000</correlationId>"));
		assertTrue(xml, xml.contains("<exception>EXCPT_INVALID_INPUT</exception>"));
		try {
			// XPathHelper throws SAXException on the same truncated text instead of accepting it.
			new XPathHelper(new ByteArrayInputStream("<MTOSI_Envelope>".getBytes(StandardCharsets.UTF_8)));
			fail("a malformed stream was taken");
		} catch (SAXException expected) {
		}
	}
}
