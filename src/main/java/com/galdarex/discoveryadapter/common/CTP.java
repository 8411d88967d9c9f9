/*
 * A connection termination point under a port; it never accepts children. getAttribute lets a CTP
 * with no eqNm of its own take the value from an exported Port parent. setLayerRate maps a source
 * layer value through reference data, recording an alias when no mapping exists. makeResponseXML
 * writes a ctpInv element using the parent's ptpNm, or defers to the base class when the object is
 * not exported.
 */
package com.galdarex.discoveryadapter.common;

/**
 * Represents a CTP in the adapter model.
 */

public class CTP extends CommonObject {
    
    // /////////////////////////////////////////////////////////////
    //
    // Constants
    //
    // /////////////////////////////////////////////////////////////
    
    public final static String TYPE_NAME = "CTP";
    
    // /////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    // /////////////////////////////////////////////////////////////
    
    /**
     * Instantiates a new CTP
     * 
     * @param name the name of the CTP to create.
     */
    public CTP(String name) {
        super(name);
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getType()
     */
    public String getType() {
        return TYPE_NAME;
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#canAddChild(com.galdarex.discoveryadapter.common.CommonObject)
     */
    public boolean canAddChild(CommonObject child) {
        return false;
    }

    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getDefaultChildTypeForDescendent(java.lang.String)
     */
    public String getDefaultChildTypeForDescendent(String descendentType) {
        // Returns an empty string rather than null, unlike the BGP classes.
        return "";
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#validDescendent(com.galdarex.discoveryadapter.common.CommonObject)
     */
    public boolean validDescendent(CommonObject descendent){
        return false;
    }

    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#createDefaultChildForDescendent(java.lang.String, java.lang.String)
     */
    public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
        return null;
    }

    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getMaxChildCount(java.lang.String)
     */        
    public int getMaxChildCount(String type) {
        return 0;
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getAttribute(java.lang.String)
     */
    public String getAttribute(String attrName) {
        // A value set on the CTP itself always wins over anything from the parent.
        if (isAttributeSet(attrName))
            return super.getAttribute(attrName);

        CommonObject parent = getParent();
        if (parent == null)
            return super.getAttribute(attrName);

        // Only eqNm is inherited, and only from a parent of type Port whose exportToXML flag is
        // set. For example, a CTP with no eqNm under an exported Port whose eqNm is "3" returns
        // "3". Under a non-exported Port, the base lookup is used instead.
        if (attrName.equals("eqNm")) {
            if (parent.getType().equals("Port")) {
                if (parent.exportToXML)
                    return getParent().getAttribute(attrName);
                else
                    return super.getAttribute(attrName); // redundant - for readability
            }
            else
                return super.getAttribute(attrName); // redundant - for readability
        }
        else
            return super.getAttribute(attrName); // redundant - for readability

    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#populateDefaultValue(com.galdarex.discoveryadapter.common.CommonObject)
     */
    public void populateDefaultValue(CommonObject parent) {
    }
    
    public void setLayerRate(ReferenceData refData, String from) throws DiscoveryException {		
		
		// Assumes lookupReference returns non-null, since length() is called on the result; an
		// empty result means no mapping exists for the input.
		String layerRate = refData.lookupReference("layer", from);
		if (layerRate.length() != 0)
		{
		 setAttribute("layer", layerRate);
		}
		else
		{
		 // When no layer is found, layer stays unset and the original input is kept as aliasValue
		 // under aliasName LAYER_NOT_FOUND; makeResponseXML then emits it in aliasNameList.
		 setAttribute("aliasName", "LAYER_NOT_FOUND");
		 setAttribute("aliasValue", from);
		}
		
    }
    
    /**
     * Generates the response XML for the discovery of an object.
     * 
     * @param req the Request being answered.
     * @param xml the response XML being built.
     */
    public void makeResponseXML(Request req, XMLString xml) {
        // Non-exported CTPs produce whatever the base class writes instead of a ctpInv element.
        if (!exportToXML)
        {
         super.makeResponseXML(req, xml);
         return;
        }
       
        xml.addElement('O', "ctpInv");
        xml.addElement('O', "ctpAttrs");
      	xml.addElement('O', "name");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());	
		// Requires a parent when exported, because ptpNm is read from it with no null check.
		xml.addElement("ptpNm", getParent().getAttribute("ptpNm"));
		xml.addElement("ctpNm", getAttribute("ctpNm"));
		if (isAttributeSet("aidNm"))
			xml.addElement("aidNm", getAttribute("aidNm"));
		xml.addElement('C', "name");
               
        if (isAttributeSet("aliasName")) {
			xml.addElement('O', "aliasNameList");
			xml.addElement('O', "alias");
			xml.addElement("aliasName", getAttribute("aliasName", true));
			xml.addElement("aliasValue", getAttribute("aliasValue", true));
			xml.addElement('C', "alias");
			xml.addElement('C', "aliasNameList");
		}
       
		if (isAttributeSet("discoveredName"))
		    xml.addElement("discoveredName", getAttribute("discoveredName", true));
		
		xml.addElement('O', "transmissionParams");
        xml.addElement('O', "layeredParameters");
        // The layer element is always written, even after a failed lookup left the attribute
        // unset.
        xml.addElement("layer", getAttribute("layer", true));
		xml.addElement('C', "layeredParameters");
		xml.addElement('C', "transmissionParams");
		
		// Vendor extensions go inside ctpAttrs, so they must be written before that element
		// closes.
		makeVendorExtensionXML(req, xml);
		
		xml.addElement('C', "ctpAttrs");
		
		xml.addElement('C', "ctpInv");

    }
}
