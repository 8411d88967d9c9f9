/*
 * A leaf node for a BGP peer that accepts no children and has a maximum child count of 0. The
 * remote router's address and AS number are stored as the attributes RemoteAddress and
 * RemoteASNumber. makeResponseXML writes both, plus VRFName only when that attribute has been set.
 */
package com.galdarex.discoveryadapter.common;

public class BGPEndpoint extends CommonObject {

	public static final String TYPE_NAME = "BGPEndpoint";

	public BGPEndpoint() {
		// The type name doubles as the object's name, so every endpoint is created with the same
		// name.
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

	public String getRemoteRouterIPAddress() {
		// The stored attribute key is RemoteAddress, while makeResponseXML emits the value under
		// the element name RemoteRouterIPAddress.
		return getAttribute("RemoteAddress");
	}

	public void setRemoteRouterIPAddress(String address) {
		setAttribute("RemoteAddress", address);
	}

	public String getRemoteRouterASNumber() {
		return getAttribute("RemoteASNumber");
	}

	public void setRemoteRouterASNumber(String asNumber) {
		setAttribute("RemoteASNumber", asNumber);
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
		xml.addElement('O', "BGPEndpoint");
		xml.addElement("RemoteRouterIPAddress", getRemoteRouterIPAddress());
		xml.addElement("RemoteASNumber", getRemoteRouterASNumber());
		// This class has no setter for VRFName, so it is emitted only if a caller sets the
		// attribute directly.
		addAttributeIfSet("VRFName", xml);
		xml.addElement('C', "BGPEndpoint");
	}

	private void addAttributeIfSet(String attrName, XMLString xml) {
		if (isAttributeSet(attrName)) {
			xml.addElement(attrName, getAttribute(attrName));
		}
	}
}
