/*
 * Describes one configured interface and renders it as an Interface element carrying its IP
 * settings and any VLAN, VRF and port associations. Values are kept as attributes, except the
 * extra physical port aids, which are collected in a list. The object is a leaf and accepts no
 * children.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterfaceConfiguration extends CommonObject {

	public static final String TYPE_NAME = "InterfaceConfiguration";

    /**
     * Aid strings are kept in insertion order; duplicates are kept too, and each produces its own
     * association element.
     */
    private List physicalInterfaces = new ArrayList(); /*of String*/
	
	public InterfaceConfiguration() {
		// Every instance gets the type name as its object name.
		super(TYPE_NAME);
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

    public String getDefaultChildTypeForDescendent(String ct)
    {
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

	@Override
	public void populateDefaultValue(CommonObject parentObject) {
	}

	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', "Interface");

		xml.addElement("Name", getAttribute("Name"));

		try {
			// The lookup runs before addElement, so if it throws, no InterfaceType element is
			// written; the stack trace is printed and output continues.
			xml.addElement("InterfaceType", 
					getReferenceData().lookupReference("InterfaceType",
							getAttribute("Name")));
		} catch (DiscoveryException e) {
			e.printStackTrace();
		}
		
		// The IP settings are always written, even when unset, while the VLAN, VRF and physicalAID
		// blocks below appear only when their attribute is set.
		xml.addElement('O', "IPInterfaceConfig");
		xml.addElement("IPAddress", getAttribute("IPAddress"));
		xml.addElement("SubnetMaskOrPrefixLength", getAttribute("SubnetMaskOrPrefixLength"));
		xml.addElement('C', "IPInterfaceConfig");
		
		if (isAttributeSet("VLANId")) {
			xml.addElement('O', "InterfaceConfig");
			xml.addElement("VLANId", getAttribute("VLANId"));
			xml.addElement('C', "InterfaceConfig");
		}
		if (isAttributeSet("VRFName")) {
			xml.addElement('O', "InterfaceVRFAssociation");
			xml.addElement("VRFName", getAttribute("VRFName"));
			xml.addElement('C', "InterfaceVRFAssociation");
		}

		if (isAttributeSet("physicalAID")) {
			xml.addElement('O', "InterfacePortAssociation");
			xml.addElement("aidNm", getAttribute("physicalAID"));
			xml.addElement('C', "InterfacePortAssociation");
		}

		// List entries come after the physicalAID association, and each is written in its own
		// InterfacePortAssociation.
		for (Iterator iterator = physicalInterfaces.iterator(); iterator
				.hasNext();) {
			String physicalInterface = (String) iterator.next();
			
			xml.addElement('O', "InterfacePortAssociation");
			xml.addElement("aidNm", physicalInterface);
			xml.addElement('C', "InterfacePortAssociation");
		}

		xml.addElement('C', "Interface");
	}

	public void setIPAddress(String ipAddress) {
		setAttribute("IPAddress", ipAddress);
	}

	public void setSubnetMaskOrPrefixLength(String subnetMaskOrPrefixLength) {
		setAttribute("SubnetMaskOrPrefixLength", subnetMaskOrPrefixLength);
	}

	public void addPhysicalInterface(String aid) {
		physicalInterfaces.add(aid);
	}
	
}
