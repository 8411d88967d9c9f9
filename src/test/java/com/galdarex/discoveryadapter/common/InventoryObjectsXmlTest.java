/*
 * Builds small inventory trees through ModelFixture and checks the response XML that each kind of
 * object writes. The kinds covered are SNCs and topological links, cross-connects and protection
 * groups, an IP configuration with VRF, interface, BGP and static route, metro-Ethernet
 * configuration groups, LTE path objects, and vendor objects with extensions and reference-data
 * categories. Each test makes a fixture for a request type and either hangs objects under the
 * fixture's high-level object or replaces that object, then renders with xml(). Because xml()
 * strips whitespace between tags, the assertions can match contiguous fragments, which pins the
 * element order the writer emits without pinning the whole document.
 */
package com.galdarex.discoveryadapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galdarex.discoveryadapter.common.metroethernet.EquipmentConfiguration;
import com.galdarex.discoveryadapter.common.metroethernet.EthernetPortConfig;
import com.galdarex.discoveryadapter.common.metroethernet.SpanningTreeConfig;
import com.galdarex.discoveryadapter.common.metroethernet.VLAN;
import com.galdarex.discoveryadapter.common.metroethernet.VTPConfig;
import com.galdarex.discoveryadapter.technology.lte.LTEPathMO;
import com.galdarex.discoveryadapter.technology.lte.LTES1X2Path;

/** Transport, IP/VPN, metro-Ethernet, LTE and vendor objects in the response XML. */
public class InventoryObjectsXmlTest {

	/**
	 * Category mappings passed as the third configuration part in the vendor-object test. There a
	 * productName of OME6500 gives Optical, the shelf lookup with X, 1 and NETWORK gives Any
	 * shelf, and a value no mapping matches, UNKNOWN, falls to the DEFAULT entry, Other.
	 */
	private static final String CATEGORIES = "<ReferenceData><Category>"
			+ "<Mapping><From>PRODUCT=OME.*</From><To>Optical</To></Mapping>"
			+ "<Mapping><From>PRODUCT=XSHELF=DEFAULT</From><To>Any shelf</To></Mapping>"
			+ "<Mapping><From>DEFAULT</From><To>Other</To></Mapping></Category></ReferenceData>";

	/**
	 * Uses the same path as the TP's name and its ptpNm attribute, so the written tpName carries
	 * that path as ptpNm.
	 */
	private static TP tp(String ptpNm) {
		TP tp = new TP(ptpNm);
		tp.setAttribute("ptpNm", ptpNm);
		return tp;
	}

	@Test
	public void mlsnWithSncsAndWithTopologicalLinks() throws Exception {
		// The request names only a meNm, and the written mlsnNm LOC is the middle part of
		// DB^LOC^NODE.
		ModelFixture m = ModelFixture.of(Request.SNC, "<meNm>DB^LOC^NODE</meNm>", "", "");
		SNC snc = m.add(m.top(), new SNC("snc1"));
		snc.setAttribute("sncState", "ACTIVE");
		// The A end has no meNm of its own and is written with the request's DB^LOC^NODE. The Z
		// end sets meNm, and the writer uses that value instead. Both ends get the configured mdNm
		// MD1.
		snc.addTP('A', tp("/shelf=1/slot=1/port=1"));
		TP z = tp("/shelf=1/slot=2/port=1");
		z.setAttribute("meNm", "DB^LOC^OTHER");
		snc.addTP('z', z);
		String xml = m.xml();
		assertTrue(xml, xml.contains("<mlsnList><mlsnInv><mlsnNm>LOC</mlsnNm>"));
		assertTrue(xml, xml.contains("<sncList><sncInv><sncNm>MD1</sncNm><sncAttrs><sncState>ACTIVE</sncState>"));
		assertTrue(xml, xml.contains("<aEnd><tpData><tpName><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm><ptpNm>/shelf=1/slot=1/port=1</ptpNm>"));
		assertTrue(xml, xml.contains("<zEnd><tpData><tpName><mdNm>MD1</mdNm><meNm>DB^LOC^OTHER</meNm><ptpNm>/shelf=1/slot=2/port=1</ptpNm>"));

		// For a TL request the request's mlsnNm T1 is written as given. The link's ends come from
		// the flat a_ and z_ attributes, each written as an aEndTP or zEndTP with mdNm MD1.
		m = ModelFixture.of("TL", "<mlsnNm>T1</mlsnNm>", "", "");
		TL tl = m.add(m.top(), new TL("tl1"));
		tl.setAttribute("a_meNm", "DB^LOC^A");
		tl.setAttribute("a_ptpNm", "/port=1");
		tl.setAttribute("z_meNm", "DB^LOC^Z");
		tl.setAttribute("z_ptpNm", "/port=2");
		xml = m.xml();
		assertTrue(xml, xml.contains("<mlsnNm>T1</mlsnNm>"));
		assertTrue(xml, xml.contains("<tlList><tlInv><tlNm>tl1</tlNm>"));
		assertTrue(xml, xml.contains("<aEndTP><mdNm>MD1</mdNm><meNm>DB^LOC^A</meNm><ptpNm>/port=1</ptpNm></aEndTP>"
				+ "<zEndTP><mdNm>MD1</mdNm><meNm>DB^LOC^Z</meNm><ptpNm>/port=2</ptpNm></zEndTP>"));
	}

	@Test
	public void siteWithACrossConnectAndWithAProtectionGroup() throws Exception {
		// This form of of() defaults the meNm to DB^LOC^NODE. Cross-connect ends without their own
		// meNm take it, and the unset aidNm and active values are written as the *** Not Set ***
		// placeholder.
		ModelFixture m = ModelFixture.of(Request.EQ);
		CrossConnect cc = m.add(m.top(), new CrossConnect("cc1"));
		cc.setAttribute("direction", "BI");
		CrossConnectTP a = new CrossConnectTP("x", 'a');
		a.setAttribute("ptpNm", "/port=1");
		cc.addTP(a);
		CrossConnectTP z = new CrossConnectTP("y", 'z');
		z.setAttribute("ptpNm", "/port=2");
		cc.addTP(z);
		String xml = m.xml();
		assertTrue(xml, xml.contains("<ccList><ccAttr><active>*** Not Set ***</active><direction>BI</direction>"));
		assertTrue(xml, xml.contains("<aEndNameList><aEndName><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm><aidNm>*** Not Set ***</aidNm><ptpNm>/port=1</ptpNm>"));
		assertTrue(xml, xml.contains("<zEndNameList><zEndName><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm><aidNm>*** Not Set ***</aidNm><ptpNm>/port=2</ptpNm>"));
		// A cross-connect alone must not produce an equipment-holder list.
		assertFalse(xml, xml.contains("<ehList>"));

		m = ModelFixture.of(Request.EQ);
		ProtectionGroup pg = m.add(m.top(), new ProtectionGroup("pg1"));
		pg.setAttribute("protectionGroupType", "1+1");
		pg.setAttribute("SwitchMode", "REVERTIVE");
		// The worker is added through the fixture's add, so the EquipmentModelBase rules place it
		// under the group.
		ProtectionGroupTP worker = m.add(pg, new ProtectionGroupTP("w"));
		worker.setAttribute("ptpNm", "/port=1");
		xml = m.xml();
		// Here the unset aidNm is written as an empty element, unlike the cross-connect ends.
		// SwitchMode goes into pgpParameters, while protectionGroupType stays directly in
		// pgpAttrs.
		assertTrue(xml, xml.contains("<pgpList><pgpInv><pgpNm>pg1</pgpNm><pgpAttrs><protectionGroupType>1+1</protectionGroupType>"
				+ "<pgpParameters><SwitchMode>REVERTIVE</SwitchMode></pgpParameters>"
				+ "<pgpTPList><name><mdNm>MD1</mdNm><meNm>DB^LOC^NODE</meNm><aidNm/><ptpNm>/port=1</ptpNm></name></pgpTPList>"));
	}

	@Test
	public void ipConfigurationWithVrfInterfaceBgpAndStaticRoute() throws Exception {
		// A VO request's high-level object is an IPConfiguration, so the test casts top() and
		// builds on it with its own setters rather than through add.
		ModelFixture m = ModelFixture.of(Request.VO, "<meNm>DB^LOC^PE1</meNm><aidNm>A</aidNm>", "", "");
		IPConfiguration ip = (IPConfiguration) m.top();
		VRFConfiguration vrf = new VRFConfiguration("v1");
		ip.addVRFConfiguration(vrf);
		// The VRF name and route distinguisher are set after the VRF is attached, and they still
		// appear in the later render.
		vrf.setVRFName("cust");
		vrf.setRouteDistinguisher("65000:1");
		RouteTarget rt = new RouteTarget("65000:100");
		rt.setDirection("both");
		vrf.addRouteTarget(rt);
		InterfaceConfiguration ifc = new InterfaceConfiguration();
		ifc.setIPAddress("10.0.0.1");
		ifc.setSubnetMaskOrPrefixLength("24");
		ifc.addPhysicalInterface("1-1-1");
		ip.addInterfaceConfiguration(ifc);
		RoutingProtocolsConfiguration rp = new RoutingProtocolsConfiguration("rp");
		ip.setRoutingProtocolsConfiguration(rp);
		BGP bgp = new BGP("bgp");
		bgp.setLocalASNumber("65000");
		rp.setBGP(bgp);
		BGPEndpoint endpoint = new BGPEndpoint();
		endpoint.setRemoteRouterIPAddress("10.0.0.2");
		endpoint.setRemoteRouterASNumber("65001");
		bgp.addEndpoint(endpoint);
		BGPRedistribution redistribution = new BGPRedistribution();
		redistribution.setRedistributedProtocol("static");
		bgp.addRedistribution(redistribution);
		IPStaticRoute route = new IPStaticRoute("r1");
		route.setDestinationAddress("192.0.2.0");
		route.setDestinationMaskOrPrefixLength("24");
		rp.addIPStaticRoute(route);

		String xml = m.xml();
		assertTrue(xml, xml.contains("<voList><VendorObject><name><meNm>DB^LOC^PE1</meNm><aidNm>A</aidNm>"));
		assertTrue(xml, xml.contains("<vendorObjectType>IPConfiguration</vendorObjectType><vendorExtensions><IPConfigurationData><Interface>"));
		assertTrue(xml, xml.contains("<IPInterfaceConfig><IPAddress>10.0.0.1</IPAddress><SubnetMaskOrPrefixLength>24</SubnetMaskOrPrefixLength></IPInterfaceConfig>"
				+ "<InterfacePortAssociation><aidNm>1-1-1</aidNm></InterfacePortAssociation>"));
		assertTrue(xml, xml.contains("<VRF><Name>cust</Name><RouteDistinguisher>65000:1</RouteDistinguisher>"
				+ "<RouteTarget><Name>65000:100</Name><RouteTargetDirection>both</RouteTargetDirection></RouteTarget></VRF>"));
		// The BGP element's Name is written from the local AS number 65000, not from the
		// constructor name bgp. Likewise the static route's Name is its destination address, not
		// r1.
		assertTrue(xml, xml.contains("<RoutingProtocols><BGPProtocol><Name>65000</Name><LocalASNumber>65000</LocalASNumber>"
				+ "<BGPEndpoint><RemoteRouterIPAddress>10.0.0.2</RemoteRouterIPAddress><RemoteASNumber>65001</RemoteASNumber></BGPEndpoint>"
				+ "<Redistribution><RedistributedProtocol>static</RedistributedProtocol>"));
		assertTrue(xml, xml.contains("</BGPProtocol><IPStaticRoute><Name>192.0.2.0</Name><DestinationAddress>192.0.2.0</DestinationAddress>"
				+ "<DestinationMaskOrPrefixLength>24</DestinationMaskOrPrefixLength></IPStaticRoute></RoutingProtocols>"));

		// setBGP keeps one BGP: a second replaces the first.
		BGP other = new BGP("bgp2");
		other.setLocalASNumber("65100");
		rp.setBGP(other);
		// getChildrenOfType counts by BGP.TYPE_NAME, so a count of 1 after the second setBGP shows
		// the first BGP was removed. The fresh render then shows AS 65100.
		assertEquals(1, rp.getChildrenOfType(BGP.TYPE_NAME).size());
		assertTrue(m.xml().contains("<LocalASNumber>65100</LocalASNumber>"));
	}

	@Test
	public void equipmentConfigurationGroupsGoIntoMeAttrs() throws Exception {
		ModelFixture m = ModelFixture.of(Request.ECFG);
		// Each configuration object goes under an EquipmentConfiguration. The writer turns them
		// into named attribute groups inside the meAttrs vendorExtensions, right after
		// aliasNameList.
		EquipmentConfiguration config = m.add(m.top(), new EquipmentConfiguration("ec"));
		VLAN vlan = new VLAN("v100");
		vlan.setVlanID(100);
		// setShutdown(false) is written as the attribute value no.
		vlan.setShutdown(false);
		m.add(config, vlan);
		VTPConfig vtp = new VTPConfig("vtp");
		vtp.setVtpModeServer();
		vtp.setDomainName("lab");
		m.add(config, vtp);
		SpanningTreeConfig stp = new SpanningTreeConfig("stp");
		stp.setSpanningTreeModeMst();
		m.add(config, stp);
		EthernetPortConfig port = new EthernetPortConfig("Gi0/1");
		port.setAccessVlan(100);
		m.add(config, port);

		String xml = m.xml();
		assertTrue(xml, xml.contains("</aliasNameList><vendorExtensions><group><groupNm>VLAN</groupNm><attributeList>"
				+ "<attribute><attributeName>VLAN Id</attributeName><attributeValue>100</attributeValue><DataType>Integer</DataType></attribute>"));
		assertTrue(xml, xml.contains("<attributeName>Shutdown</attributeName><attributeValue>no</attributeValue>"));
		// The regex pins the group order VLAN, Ethernet Port Config, VTP Config, Spanning Tree
		// Config. This differs from the order the objects were added: VLAN, VTP, spanning tree,
		// then port.
		assertTrue(xml, xml.matches("(?s).*<groupNm>VLAN</groupNm>.*<groupNm>Ethernet Port Config</groupNm>.*"
				+ "<groupNm>VTP Config</groupNm>.*<groupNm>Spanning Tree Config</groupNm>.*</vendorExtensions></meAttrs>.*"));
		assertTrue(xml, xml.contains("<attributeName>VTP Mode</attributeName><attributeValue>server</attributeValue>"));
		assertTrue(xml, xml.contains("<attributeName>Spanning Tree Mode</attributeName><attributeValue>mst</attributeValue>"));
		assertTrue(xml, xml.contains("<attributeName>Access VLAN</attributeName><attributeValue>100</attributeValue>"));
		// Equipment configuration alone writes no equipment-holder list.
		assertFalse(xml, xml.contains("<ehList>"));
	}

	@Test
	public void lteS1X2PathWritesItsMembersGroupsAndLink() throws Exception {
		// The request has osNm and propNm but no meNm, so the name holds osNm, the configured mdNm
		// MD1 and propNm only.
		ModelFixture m = ModelFixture.of(Request.VO, "<osNm>OS1</osNm><propNm>P</propNm>", "", "");
		LTES1X2Path path = new LTES1X2Path();
		// The one-argument addPathMo writes class PATH. The two-argument form used for sgw1 sets
		// the class, here NODE.
		LTEPathMO enb = path.addPathMo("enb1");
		enb.createAttrGroup("radio").addAttr("band", "7");
		// A second createAttrGroup with the same name radio adds to the same group: both band and
		// pci are written inside one g element.
		enb.createAttrGroup("radio").addAttr("pci", "101");
		// The third argument becomes a role attribute on the l element. The two-argument addLink
		// on sgw1 writes l with no role.
		enb.addLink("mme1", "S1", "primary");
		path.addPathMo("sgw1", "NODE").addLink("pgw1", "S5");
		// Replacing the response's high-level object makes the path the object that is written.
		m.resp.getResponseData().setHighLevelObject(path);

		String xml = m.xml();
		assertTrue(xml, xml.contains("<name><osNm>OS1</osNm><mdNm>MD1</mdNm><propNm>P</propNm></name><vendorObjectType>LTE_S1_X2_Paths</vendorObjectType>"));
		assertTrue(xml, xml.contains("<tmf854:moList xmlns=\"http://www.galdarex.com/discovery/galdarexMO\"><mo id=\"enb1\"><t>PATH</t><n>enb1</n><c>PATH</c>"
				+ "<g><n>radio</n><a><n>band</n><v>7</v></a><a><n>pci</n><v>101</v></a></g>"
				+ "<l role=\"primary\"><t>S1</t><n>mme1</n></l></mo>"));
		assertTrue(xml, xml.contains("<mo id=\"sgw1\"><t>PATH</t><n>sgw1</n><c>NODE</c><l><t>S5</t><n>pgw1</n></l></mo></tmf854:moList>"));
	}

	@Test
	public void vendorObjectVendorExtensionsAndCategoryFromReferenceData() throws Exception {
		// A plain VendorObject copies its vendor XML string into vendorExtensions as given. The
		// unset propNm is written as an empty element.
		ModelFixture m = ModelFixture.of(Request.VO, "<meNm>DB^LOC^N</meNm><aidNm>A</aidNm>", "", "");
		VendorObject vo = new VendorObject("vo");
		vo.setVendorXmlString("<custom>1</custom>");
		m.resp.getResponseData().setHighLevelObject(vo);
		String xml = m.xml();
		assertTrue(xml, xml.contains("<voList><VendorObject><name><mdNm>MD1</mdNm><meNm>DB^LOC^N</meNm><aidNm>A</aidNm><propNm/></name>"
				+ "<vendorObjectType>VendorObject</vendorObjectType><vendorExtensions><custom>1</custom></vendorExtensions>"));

		m = ModelFixture.of(Request.EQ, "<meNm>DB^LOC^N</meNm>", "", CATEGORIES);
		// With productName OME6500, the site's category group gets Category Optical from the first
		// mapping.
		m.top().setAttribute("productName", "OME6500");
		// addVendorExtension writes a group named Site with one attribute, region=north, alongside
		// the category group.
		m.top().addVendorExtension("Site", "region", "north");
		Shelf shelf = m.add(m.top(), new Shelf("1"));
		shelf.setAttribute("productName", "X");
		xml = m.xml();
		assertTrue(xml, xml.contains("<groupNm>Site</groupNm><attributeList><attribute><attributeName>region</attributeName><attributeValue>north</attributeValue>"));
		assertTrue(xml, xml.contains("<groupNm>Granite</groupNm><attributeList><attribute><attributeName>Category</attributeName><attributeValue>Optical</attributeValue>"));
		// A value no mapping matches returns the DEFAULT entry's Other.
		assertEquals("Other", m.top().getCategory("UNKNOWN"));
		// updateVendorExtension overwrites the computed category, so the next render writes
		// Transport instead of Optical.
		m.top().updateVendorExtension("Granite", "Category", "Transport");
		xml = m.xml();
		assertTrue(xml, xml.contains("<attributeName>Category</attributeName><attributeValue>Transport</attributeValue>"));
		// The shelf lookup takes three values; with X, 1 and NETWORK it resolves to the Any shelf
		// mapping.
		assertEquals("Any shelf", shelf.getCategory("X", "1", "NETWORK"));
	}
}
