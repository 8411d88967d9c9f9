/*
 * A leaf node describing a protocol redistributed into BGP; it takes no children. The setters
 * store RedistributedProtocol, ProcessId and BGPLocalASNumber as attributes. makeResponseXML
 * writes those three under a Redistribution element, followed by VRFName when that attribute is
 * set.
 */
package com.galdarex.discoveryadapter.common;

public class BGPRedistribution extends CommonObject {

	public static final String TYPE_NAME = "BGPRedistribution";

	public BGPRedistribution() {
		// The type name is passed as the object's name, so every instance shares the name
		// BGPRedistribution.
		super(TYPE_NAME);
	}

	public String getType() {
		return TYPE_NAME;
	}

	public String getDefaultChildTypeForDescendent(String descendentType) {
		return null;
	}

	public boolean canAddChild(CommonObject child) {
		return false;
	}

	public boolean validDescendent(CommonObject child) {
		return false;
	}

	public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
		return null;
	}

	public int getMaxChildCount(String type) {
		return 0;
	}

	public void populateDefaultValue(CommonObject parent) {
	}

	/**
	 * Generates the response XML for the discovery of an object.
	 * 
	 * @param req
	 *            the Request being answered.
	 * @param xml
	 *            the response XML being built.
	 */
	public void makeResponseXML(Request req, XMLString xml) {
		// The element is named Redistribution, not the type name, so consumers of the XML see a
		// different tag from getType.
		xml.addElement('O', "Redistribution");
		// These three elements are written whether or not the setters were called; only VRFName is
		// conditional.
		xml.addElement("RedistributedProtocol", getAttribute("RedistributedProtocol"));
		xml.addElement("ProcessId", getAttribute("ProcessId"));
		xml.addElement("BGPLocalASNumber", getAttribute("BGPLocalASNumber"));
		addAttributeIfSet("VRFName", xml);
		xml.addElement('C', "Redistribution");
	}

	public void setRedistributedProtocol(String protocol) {
		setAttribute("RedistributedProtocol", protocol);
	}

	public void setProcessId(String processId) {
		setAttribute("ProcessId", processId);
	}

	public void setBGPLocalASNumber(String bgpLocalASNumber) {
		setAttribute("BGPLocalASNumber", bgpLocalASNumber);
	}

	private void addAttributeIfSet(String attrName, XMLString xml) {
		if (isAttributeSet(attrName)) {
			xml.addElement(attrName, getAttribute(attrName));
		}
	}
}
