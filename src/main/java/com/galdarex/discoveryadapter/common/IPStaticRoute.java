/*
 * A leaf object describing one static route. The setters store the route's fields as attributes,
 * and makeResponseXML writes them as a single IPStaticRoute element; the object accepts no
 * children.
 */
package com.galdarex.discoveryadapter.common;

public class IPStaticRoute extends CommonObject {

	public static final String TYPE_NAME = "IPStaticRoute";
	
	public IPStaticRoute(String name) {
		super(name);

		// Only DestinationAddress is registered here as a supported attribute.
		setSupportedAttribute("DestinationAddress");
	}
	
	public String getType() {
		return "IPStaticRoute";
	}

	@Override
	public String getDefaultChildTypeForDescendent(String descendentType) {
		return null;
	}


	@Override
	public boolean canAddChild(CommonObject childCommonObject) {
		return false;
	}


	@Override
	public boolean validDescendent(CommonObject createdObject) {
		return false;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String type) {
		return null;
	}

	@Override
	public int getMaxChildCount(String childType) {
		return 0;
	}

	public void setDestinationAddress(String destinationAddressValue) {
		setAttribute("DestinationAddress", destinationAddressValue);
	}

	public void populateDefaultValue(CommonObject parentObject) {
	}

	public void setDestinationMaskOrPrefixLength(
			String destinationMaskOrPrefixLengthValue) {
		setAttribute("DestinationMaskOrPrefixLength", destinationMaskOrPrefixLengthValue);
	}

	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', "IPStaticRoute");		
		// The route has no separate name attribute, so the destination address is written both as
		// Name and as DestinationAddress.
		xml.addElement("Name", getAttribute("DestinationAddress"));
		xml.addElement("DestinationAddress", getAttribute("DestinationAddress"));

		// The mask element is always written, whereas NextHop, InterfaceName and VRFName below
		// appear only when set.
		xml.addElement("DestinationMaskOrPrefixLength", getAttribute("DestinationMaskOrPrefixLength"));

		addAttributeIfSet("NextHop", xml);
		addAttributeIfSet("InterfaceName", xml);
		addAttributeIfSet("VRFName", xml);
				
		xml.addElement('C', "IPStaticRoute");		
	}

	/**
	 * The element is named after the attribute itself, so the two names must match.
	 */
	private void addAttributeIfSet(String attribute, XMLString xml) {
		if (isAttributeSet(attribute))
			xml.addElement(attribute, getAttribute(attribute));
	}

}
