/*
 * Models an IP configuration node in the common object tree that accepts three child types:
 * InterfaceConfiguration, VRFConfiguration and RoutingProtocolsConfiguraion. canAddChild,
 * validDescendent and getMaxChildCount each compare the child's getType string against these
 * names, so a new child type must be added to all three. Children are attached through the add and
 * set methods and read back through the get methods. The add and set methods do not pass
 * exceptions from the child add to the caller; each one goes to Assert.shouldNeverReachHere.
 * makeResponseXML writes the children, grouped by type, inside a VendorObject wrapper.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;

/**
 * Holds IPConfiguration information 
 *   -- <b>IPConfigurationData</b> information.
 */ 
public class IPConfiguration extends CommonObject {


	public static final String TYPE_NAME = "IPConfiguration";
	
	/**
	 * Creates an IPConfiguration CommonObject
	 * @param name a String containing the name
	 * of this object.
	 */
	public IPConfiguration(String name) {
		super(name);
	}

	
	//* see description in CommonObject
	public boolean canAddChild(CommonObject childCommonObject) {
		// Matching uses the exact type string, so any other type, including a differently spelled
		// one, falls through to false.
		if ("InterfaceConfiguration".equals(childCommonObject.getType()))
            return true;
		if ("VRFConfiguration".equals(childCommonObject.getType()))
            return true;

		if ("RoutingProtocolsConfiguraion".equals(childCommonObject.getType()))
            return true;
		
		return false;
	}


	//* see description in CommonObject
	public boolean validDescendent(CommonObject createdObject) {
		if ("InterfaceConfiguration".equals(createdObject.getType()))
            return true;
		if ("RoutingProtocolsConfiguraion".equals(createdObject.getType()))
            return true;
		if ("VRFConfiguration".equals(createdObject.getType()))
            return true;
		return false;
	}
	
	
	//* see description in CommonObject
	public void makeResponseXML(Request req, XMLString xml) {
        // Opens voList, VendorObject and name, and later IPConfigurationData; the closing calls
        // below mirror these openings in reverse order so the nesting stays balanced.
        xml.addElement('O', "voList");
        xml.addElement('O', "VendorObject");
        xml.addElement('O', "name");
        // The name parts come from the request, not from this object's attributes.
        xml.addElement("meNm", req.getMeNm());
        xml.addElement("aidNm", req.getAidNm());
        xml.addElement("propNm", req.getPropNm());
        xml.addElement('C', "name");
        xml.addElement("vendorObjectType", "IPConfiguration");
        xml.addElement('O', "vendorExtensions");
        xml.addElement('O', "IPConfigurationData");
        
        // Children are written grouped by type in this fixed order, interfaces first, so the
        // output order does not depend on the order in which they were added.
        super.makeResponseXML(req, xml, "InterfaceConfiguration");
        super.makeResponseXML(req, xml, "VRFConfiguration");
        super.makeResponseXML(req, xml, "RoutingProtocolsConfiguraion");
        
        xml.addElement('C', "IPConfigurationData");
        xml.addElement('C', "vendorExtensions");
        xml.addElement('C', "VendorObject");
        xml.addElement('C', "voList");
	}
	
	/**
	 * See description in CommonObject
	 */
	public CommonObject createDefaultChildForDescendent(String name,
			String type) {
		//Not allowed to create child automatically
		return null;
	}
	
	//* see description in CommonObject
	public int getMaxChildCount(String childType) {

		// Per-type values are -1 for interfaces and VRFs, 1 for the routing protocols
		// configuration, and 0 for every other type.
		if ("InterfaceConfiguration".equals(childType))
            return -1;
		if ("VRFConfiguration".equals(childType))
            return -1;
		
		if ("RoutingProtocolsConfiguraion".equals(childType))
            return 1;
		
		return 0;
	}
	
	//* Returns the type of the CommonObject.
	public String getType(){
			return TYPE_NAME;
	}


    public String getDefaultChildTypeForDescendent(String descendentType)
    {
        return null;
    }

    
	/**
	 * See description in CommonObject
	 */
	public void populateDefaultValue(CommonObject parentObject) {
		
		
	}
	


	public void addInterfaceConfiguration(
			InterfaceConfiguration interfaceConfiguration) {
		try {
			// None of the four exceptions reaches the caller; each goes to
			// Assert.shouldNeverReachHere, so callers should only pass objects this parent
			// accepts.
			this.addChild(interfaceConfiguration, true);
		} catch (DuplicateChildException e) {
			Assert.shouldNeverReachHere();
		} catch (EquipmentNotSupportedException e) {
			Assert.shouldNeverReachHere();
		} catch (ParentChildRuleException e) {
			Assert.shouldNeverReachHere();
		} catch (ExceedMaximumLimitException e) {
			Assert.shouldNeverReachHere();
		}
	}
	
	public void setRoutingProtocolsConfiguration(
			RoutingProtocolsConfiguration routingProtocolsConfiguraion) {
		// Replaces rather than appends: any child already present with the same type is removed
		// first.
		addUniqueTypedChild(routingProtocolsConfiguraion);
	}

	public void setVRFConfiguration(VRFConfiguration vrfConfiguration) {
		// Unlike addVRFConfiguration, this drops every VRFConfiguration child already present
		// before adding the new one.
		addUniqueTypedChild(vrfConfiguration);
	}

	public void addVRFConfiguration(
			VRFConfiguration vrfConfiguration) {
		try {
			this.addChild(vrfConfiguration, true);
		} catch (DuplicateChildException e) {
			Assert.shouldNeverReachHere();
		} catch (EquipmentNotSupportedException e) {
			Assert.shouldNeverReachHere();
		} catch (ParentChildRuleException e) {
			Assert.shouldNeverReachHere();
		} catch (ExceedMaximumLimitException e) {
			Assert.shouldNeverReachHere();
		}
	}

	/**
	 * Removing first leaves at most one child of the given type. For example, with one routing
	 * configuration attached, a second set call removes it and adds the new one, so the count
	 * stays at 1 and matches the limit of 1 in getMaxChildCount.
	 */
	private void addUniqueTypedChild(CommonObject childCommonObject) {
		
		//Remove any existing children of the type
		if (getChildrenOfType(childCommonObject.getType()).size() != 0)
			removeChildrenOfType(childCommonObject.getType());
		
		try {
			this.addChild(childCommonObject);
		} catch (DuplicateChildException e) {
			Assert.shouldNeverReachHere();
		} catch (EquipmentNotSupportedException e) {
			Assert.shouldNeverReachHere();
		} catch (ParentChildRuleException e) {
			Assert.shouldNeverReachHere();
		} catch (ExceedMaximumLimitException e) {
			Assert.shouldNeverReachHere();
		}
	}

	public VRFConfiguration getVRFConfiguration() {
		// With several VRF children, only the first in child order is returned, and null is
		// returned when there are none.
		return (VRFConfiguration)getFirstChildOfType("VRFConfiguration");
	}

	private CommonObject getFirstChildOfType(String type) {
        ArrayList discList = this.getChildrenOfType(type);
        
        // An empty list yields null instead of an index error, so callers of the get methods must
        // handle null.
        if (discList.size() > 0)
        {
            return (CommonObject) discList.get(0);
        }
        
        return null;
	}

	public RoutingProtocolsConfiguration getRoutingProtocolsConfiguration() {
		// The lookup uses the type string RoutingProtocolsConfiguraion, the same spelling used in
		// the rule methods above.
		return (RoutingProtocolsConfiguration)getFirstChildOfType("RoutingProtocolsConfiguraion");
	}
}
