/*
 * An equipment card whose only permitted children are Ports, with no limit on how many. A card
 * without its own ehNm takes it from the parent, and populateDefaultValue gives it eqNm "1".
 * makeResponseXML writes an eqInv element only for exported cards and only for EQ, PTP or CTP
 * requests. The element holds the card's optional attributes and vendor extensions, followed by a
 * supportedPTPNameList of its ports unless the configuration hides that list.
 */
package com.galdarex.discoveryadapter.common;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents an Card in the adapter model.
 */

public class Card extends CommonObject {
    
    // /////////////////////////////////////////////////////////////
    //
    // Logger for this class
    //
    // /////////////////////////////////////////////////////////////
    
    private static Logger logger = Logger.getLogger(Card.class.getName());    
    
    // /////////////////////////////////////////////////////////////
    //
    // Constants
    //
    // /////////////////////////////////////////////////////////////
    
    public final static String TYPE_NAME = "Card";
    
    /**
     * Configuration path read in makeResponseXML; only the exact value "true" hides the supported
     * PTP list.
     */
    private static final String HIDE_SUPPORT_LIST = "Galdarex/Application/HideSupportPTPandEquipLists";
    
    // /////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    // /////////////////////////////////////////////////////////////
    
    /**
     * Instantiates a new Card
     * 
     * @param name the name of the Card to create.
     */
    public Card(String name) {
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
        // Both this method and validDescendent accept only children whose type is Port.
        if (child.getType().equals("Port")) {
            return true;
        } else {
            return false;            
        }
    }

    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#validDescendent(com.galdarex.discoveryadapter.common.CommonObject)
     */
    public boolean validDescendent(CommonObject child){
        if (child.getType().equals("Port")) 
            return true;
        else 
            return false;        
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getDefaultChildTypeForDescendent(java.lang.String)
     */    
    public String getDefaultChildTypeForDescendent(String descendentType) {
        logger.debug("CARD: getDefaultChildTypeForDescendent() always returns PORT");
        // Returns "Port" whatever descendentType is, matching createDefaultChildForDescendent,
        // which always builds a Port with the given name.
        return "Port";
    }
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#createDefaultChildForDescendent(java.lang.String, java.lang.String)
     */
    public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
        return new Port(name);        
    }

    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#getMaxChildCount(java.lang.String)
     */        
    public int getMaxChildCount(String type) {
        // -1 for Port and 0 for any other type, consistent with canAddChild rejecting non-Ports.
        if (type.equals("Port"))
            return -1;
        else return 0;
    }

	/**
	 * @see com.galdarex.discoveryadapter.common.CommonObject#getAttribute(java.lang.String)
	 */
	public String getAttribute(String attrName) {
		// A card with no ehNm of its own returns the parent's ehNm. For example, under a parent
		// whose ehNm is "shelf-1", a bare card reports "shelf-1". An explicitly set value, or a
		// card with no parent, uses the base lookup.
		if (attrName.equals("ehNm") && 
				!isAttributeSet("ehNm") && 
				getParent() != null) {
			return getParent().getAttribute("ehNm");
		} else {
			return super.getAttribute(attrName);
		}
	}
    
    /**
     * @see com.galdarex.discoveryadapter.common.CommonObject#populateDefaultValue(com.galdarex.discoveryadapter.common.CommonObject)
     */
    public void populateDefaultValue(CommonObject parent) {
        logger.debug("CARD::populateDefaultValue() setting attributes");

        // The parent argument is ignored; every card defaulted here gets eqNm "1".
        setAttribute("eqNm", "1");
     }
    
    /**
     * Generates the response XML for the discovery of an object.
     * 
     * @param req the Request being answered.
     * @param xml the response XML being built.
     */
    public void makeResponseXML(Request req, XMLString xml) {
        // Unlike CTP, a non-exported card writes nothing at all, not even the base class output.
        if (!exportToXML)
            return;
        
        // Requests of any type other than EQ, PTP or CTP produce no card output.
        if (!req.getType().equals("EQ") && !req.getType().equals("PTP") && !req.getType().equals("CTP") )
        	return;
        
        xml.addElement('O', "eqInv");
        xml.addElement('O', "eqAttrs");          	
      	xml.addElement('O', "name");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());	
		// Goes through the overridden getAttribute, so ehNm may come from the parent.
		xml.addElement("ehNm", getAttribute("ehNm"));
		xml.addElement("eqNm", getAttribute("eqNm"));
		if (isAttributeSet("aidNm"))
			xml.addElement("aidNm", getAttribute("aidNm"));
		xml.addElement('C', "name");
               
		if (isAttributeSet("discoveredName"))
		    xml.addElement("discoveredName", getAttribute("discoveredName"));	
		
		
		if (isAttributeSet("installedEquipmentObjectType"))
		    xml.addElement("installedEquipmentObjectType", getAttribute("installedEquipmentObjectType", true));	
		
		
		if (isAttributeSet("installedPartNumber")){
			String installedPartNumber =  getAttribute("installedPartNumber", true);
		    xml.addElement("installedPartNumber", installedPartNumber);	
		    // Part and serial numbers are written both as plain elements and as vendor extensions.
		    // They are added before makeVendorExtensionXML runs below.
		    addVendorExtension("Granite", "CARD_DESC", installedPartNumber);
		}
		    
		
		 if (isAttributeSet("installedSerialNumber")){
			String installedSerialNumber = getAttribute("installedSerialNumber", true); 
		    xml.addElement("installedSerialNumber", installedSerialNumber);
		    addVendorExtension("Granite", "CARD_SERIAL_NO", installedSerialNumber);
        }
		
		if (isAttributeSet("installedVersion"))
		    xml.addElement("installedVersion", getAttribute("installedVersion", true));		    
		
		if (isAttributeSet("manufacturer"))
		    xml.addElement("manufacturer", getAttribute("manufacturer", true));		    
		
		
		makeVendorExtensionXML(req, xml);
		
		xml.addElement('C', "eqAttrs");
		
		//Hide Supported List Elements 
		String hideSupportList = null;
		// Any failure reading the configuration, including a missing request context, is swallowed
		// and leaves hideSupportList null, so the list is shown.
		try {
			hideSupportList = req.getRequestContext().getConfiguration().getNodeValue(HIDE_SUPPORT_LIST);
		} catch(Exception e) {
			// unable to fetch the value; the list is shown
		}
		// The comparison is exact and case-sensitive: "TRUE" or a missing value still shows the
		// list.
		if (!"true".equals(hideSupportList)) {
			List list = getSortedChildren(null);		    
			Iterator iter = list.iterator();		
			// The list element is opened only when the card has at least one port, so an empty
			// card emits no supportedPTPNameList.
			if (iter.hasNext()) {				
				xml.addElement('O', "supportedPTPNameList");			
				while (iter.hasNext()) {
					// The cast relies on every child being a Port, which canAddChild requires.
					Port port = (Port)iter.next();
					xml.addElement('O', "name");
					xml.addElement("mdNm", req.getMdNm());
					xml.addElement("meNm", req.getMeNm());
					xml.addElement("ptpNm", port.getAttribute("ptpNm"));
					xml.addElement('C', "name");				
				}			
				xml.addElement('C', "supportedPTPNameList");
			}
		}
		
		xml.addElement('C', "eqInv");

    }
}
