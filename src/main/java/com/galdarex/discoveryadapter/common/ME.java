package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * ME represents the top level of containment in a discovered topology tree.
 * It will always have an alias with tag TID and the value is the discovered name of this ME. 
 * 
 */
public class ME extends CommonObject {

    private boolean reportAlias = true;
    private static Logger myLogger = Logger.getLogger(ME.class.getName());	
    public static final String TYPE_NAME = "ME";
	
	public void setReportAlias(boolean report)
	{
		reportAlias = report;
	}

	public ME(String meName) {
		super(meName);
	}

	/**
	 * Returns the type String for this object.
	 */
    public String getType()
    {
        return "ME";
    }
    
	/**
	 * Returns true if parent can add a child.
	 * @param addThisChild the child component to be added.
	 * 
	 * @return <code>true</code> if <code>child</code> can be added as a
	 * a child of this object
	 */
	public boolean canAddChild(CommonObject addThisChild)
	{
        if (!addThisChild.getType().equals("Rack")
        		&& !addThisChild.getType().equals("Shelf")
                && !addThisChild.getType().equals("EquipmentConfiguration")
                && !addThisChild.getType().equals("CrossConnect"))
			return false;
        return true;
	}
 
	/**
	 * Check if a descendent is a valid immediate/non-immediate child of the current object
	 * @param addThisChild New created descendent object
	 * @return true if createdObject can be a child of the current object
	 */
    public boolean validDescendent(CommonObject addThisChild)
	{
    	// Any type except Site may be placed somewhere below an ME, even types canAddChild refuses
    	// as immediate children. The default intermediate child is a Rack.
    	if (addThisChild.getType().equals("Site"))
    		return false;
    		
    	return true;
	}

    /**
     * @see CommonObject#getDefaultChildTypeForDescendent(String)  
     */
    public String getDefaultChildTypeForDescendent(String descendentType)
    {
        // Rack is the default whatever descendant type is asked for.
        return "Rack";
    }
    
    /**
     * @see CommonObject#createDefaultChildForDescendent(String, String)
     */
    public CommonObject createDefaultChildForDescendent(String childName, String type)
    {
        return new Rack(childName);
    }

    /**
     * See description in CommonObject
     */
    public int getMaxChildCount(String childType)
    {
        // Rack, Shelf and CrossConnect get -1, while EquipmentConfiguration is limited to one.
        if (childType.equals("Rack")
        || childType.equals("Shelf")
        || childType.equals("CrossConnect"))
            return -1;
        else if ("EquipmentConfiguration".equals(childType))
        	return 1;
        return 0;
    }

    /**
     * See description in CommonObject
     */
    public void populateDefaultValue(CommonObject parentObject)
    {
    }

	/**
	 * Sets the holderType that makeResponseXML writes only when it is set.
	 */
	public void setIsShelf() {
		setAttribute("holderType", "shelf");
	}



	@Override
	public void makeResponseXML(Request req, XMLString xml) {

		// The category comes from the prodName attribute, a different key from the productName
		// attribute written below. A result of OTHER, in any letter case, falls back to the
		// manufacturer.
		String prodName = getAttribute("prodName");
        prodName = getCategory(prodName);
        if(prodName.equalsIgnoreCase("OTHER"))
        {
        	prodName = getCategory(getAttribute("manufacturer"));
        	myLogger.debug("trying to match category by manufacterer and we got |" + prodName + "|");
        }
        
        // An empty category leaves the current category unchanged.
        if ( prodName != null && prodName.length() != 0) {
			setCategory(prodName);
		}
        
        xml.addElement('O', "meInv");
        
        xml.addElement('O', "meAttrs");
        xml.addElement('O', "name");
        // Falls back to the request's discovered name when the object has no meNm of its own.
        if (isAttributeSet("meNm"))
        	xml.addElement("meNm", getAttribute("meNm"));
        else
        	xml.addElement("meNm", req.getDiscoveredName());
        
        // ehNm and propNm are written only for shelf-level requests, and each only if the request
        // carries it.
        if (req.isShelfLevelRequest()) {
        	if (req.isSetExternalShelfName())
        		try {
					xml.addElement("ehNm", req.getExternalShelfName());
				} catch (SAXException e) {
					//this does not happen
				}
			
			if (req.isPropNmNodeValueSet())
        		try {
					xml.addElement("propNm", req.getPropNmNodeValue());
				} catch (SAXException e) {
					//this does not happen
				}        		
        }
        
        if (isAttributeSet("aidNm"))
        	xml.addElement("aidNm", getAttribute("aidNm"));
        
        xml.addElement('C', "name");

        
        if (isAttributeSet("discoveredName"))
        	xml.addElement("discoveredName", getAttribute("discoveredName"));
        else
        	xml.addElement("discoveredName", req.getDiscoveredName());
        
        if (isAttributeSet("holderType"))
			xml.addElement("holderType", getAttribute("holderType"));

		if (isAttributeSet("location"))
			xml.addElement("location", getAttribute("location"));
		
		xml.addElement("manufacturer", getAttribute("manufacturer"));        
        xml.addElement("productName", getAttribute("productName"));
        xml.addElement("networkAccessDomain", getAttribute("networkAccessDomain"));
        xml.addElement("version", getAttribute("version"));        
        
        //alias
        xml.addElement('O', "aliasNameList");
        	xml.addElement('O', "alias");
        		xml.addElement("aliasName", "TID");
        		// The TID alias reads the discoveredName attribute directly, without the request
        		// fallback used for the discoveredName element.
        		xml.addElement("aliasValue", getAttribute("discoveredName"));
        	xml.addElement('C', "alias");
        xml.addElement('C', "aliasNameList");

        // An EquipmentConfiguration child's output takes the place of the vendor extensions.
        if (hasChildrenOfType("EquipmentConfiguration")) {
        	
        	super.makeResponseXML(req, xml, "EquipmentConfiguration");
        
        } else {

        	//vendor objects
        	makeVendorExtensionXML(req, xml);
        }

        xml.addElement('C', "meAttrs");
        

        // The first child's type picks one wrapper for all children, so a mix of types is written
        // inside a single ccList or ehList. No child list is written for ECFG requests.
        if (children.size() != 0 && !"ECFG".equals(req.getType())) {
        	CommonObject child = getFirstChild();
	    	if(child.getType().equals("CrossConnect"))
	    	{
	            xml.addElement('O', "ccList");
	            super.makeResponseXML(req, xml);
	            xml.addElement('C', "ccList");
	    	}
	    	else
	    	{
	            xml.addElement('O', "ehList");
	            super.makeResponseXML(req, xml);
	            xml.addElement('C', "ehList");
	            
	            if( req.getType().equals("PTP"))
	    	    {
		            ArrayList al = new ArrayList();
		            // For PTP requests, Port objects found below are also collected and written
		            // flat in ptpList after ehList.
		            getDescendentOfType("Port", al,true);
		            if(al.size() != 0)
		            {
		                xml.addElement('O', "ptpList");
		                for(int i = 0; i < al.size(); i++)
		                {
		                	CommonObject port = (CommonObject)al.get(i);
		                	port.makeResponseXML(req, xml);
		                }
		                xml.addElement('C', "ptpList");
		            } 		            	
	    	    }
	    	}
        }
        
        xml.addElement('C', "meInv");
        
	}

}
