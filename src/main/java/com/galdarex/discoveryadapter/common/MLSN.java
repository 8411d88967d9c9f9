package com.galdarex.discoveryadapter.common;

/**
 * MLSN layer, contains SNC, TL or nested MLSN children.
 */
public class MLSN extends CommonObject {


	public static final String TYPE_NAME = "MLSN";
    
    // when false, the mdList/md/mlsnList wrapper is not written
    private boolean topLevelElement = true;
	
    /**
     * Creates a Model Layer Subnetwork CommonObject
     * @param mdlName a String containing the name of this
     *  object.
     */
    public MLSN(String mdlName) {
        super(mdlName);
    }

	
	public String getType()
    {
		return "MLSN";
    }
    
	/**
	 * Returns true if parent can add a child.
	 * @param addChildCommonObject the child component to
	 * be allowed.
	 * 
	 * @return <code>true</code> allow <code>child</code> to be add as a 
	 * a child of this object
	 */
	public boolean canAddChild(CommonObject addChildCommonObject)
	{
		if (addChildCommonObject.getType().equals("SNC")
				|| addChildCommonObject.getType().equals("TL")
				|| addChildCommonObject.getType().equals("MLSN"))
			return true;
		else
			return false;
    }

	/**
	 * Check if a descendent is a valid immediate/non-immediate child of the current object
	 * @param addChildCommonObject New created descendent object
	 * @return true if createdObject can be a child of the current object
	 */
    public boolean validDescendent(CommonObject addChildCommonObject)
	{
        // Any descendant type is valid below an MLSN, though only SNC, TL and MLSN may be
        // immediate children.
        return true;
    }

    /**
     * See description in CommonObject
     */
    public CommonObject createDefaultChildForDescendent(String name,
            String type) {
        // Always SNC, whatever type is requested, matching getDefaultChildTypeForDescendent.
        return new SNC(name);
    }
    
    /**
     * See description in CommonObject
     */
    public String getDefaultChildTypeForDescendent(String childType)
    {
		return "SNC";
    }

    /**
     * See description in CommonObject
     */
    public int getMaxChildCount(String childType)
    {
        if (childType.equals("SNC"))
            return -1;
        else if (childType.equals("TL"))
            return -1;
        else if (childType.equals("MLSN"))
            return -1;
        return 0;
    }
    
    /**
     * See description in CommonObject
     */
	public void populateDefaultValue(CommonObject parentObject) {
		
	}

	public void makeResponseXML(Request req, XMLString xml) {
		//add MDL structure only if MLSN is toplevel element
		if (topLevelElement) {
	        xml.addElement('O', "mdList");
	        xml.addElement('O', "md");
	        xml.addElement('O', "mlsnList");
		}
		
		xml.addElement('O', "mlsnInv");
		// Falls back to the object name when no mlsnNm attribute is set.
		xml.addElement("mlsnNm", this.isAttributeSet("mlsnNm") ? 
				getAttribute("mlsnNm") : getName());
		xml.addElement('O', "mlsnAttrs");
		xml.addElement("discoveredName", getAttribute("discoveredName"));
		if (isAttributeSet("resourceState"))
			xml.addElement("resourceState", getAttribute("resourceState"));
		xml.addElement("subnetworkType", getAttribute("subnetworkType"));
		if (isAttributeSet("layer")) {
			xml.addElement('O', "supportedRates");
			xml.addElement("layerRate", getAttribute("layer"));
			xml.addElement('C', "supportedRates");
		}
		xml.addElement('C', "mlsnAttrs");

        // The first child's type chooses the list element, and all children, whatever their type,
        // are written inside it.
        if (children.size() != 0) {
        	CommonObject child = getFirstChild();
	    	if(child.getType().equals("TL"))
	    	{
	            xml.addElement('O', "tlList");
	            super.makeResponseXML(req, xml);
	            xml.addElement('C', "tlList");
	    	}
	    	else if(child.getType().equals("SNC"))
	    	{
	            xml.addElement('O', "sncList");
	            super.makeResponseXML(req, xml);
	            xml.addElement('C', "sncList");
	    	}
        }		
		
		xml.addElement('C', "mlsnInv");
		
        // When the first child is an MLSN, all children are written after mlsnInv closes, as
        // siblings of this one rather than inside it.
        if (children.size() != 0) {
        	CommonObject child = getFirstChild();
	    	if(child.getType().equals("MLSN"))
	    	{
	            super.makeResponseXML(req, xml);
	    	}
        }
		 
		if (topLevelElement) {
			xml.addElement('C', "mlsnList");
			xml.addElement('C', "md");
			xml.addElement('C', "mdList");
		}
		
	}
	
	/**
	 * Marks this element as not being a top level MDL element;
	 * the given value is ignored.
	 * @param value
	 */
	public void setTopLevel(boolean value) {
		topLevelElement = false;
	}

}
