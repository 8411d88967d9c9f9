/*
 * Builds the top of the response XML, the mdList, md and meList wrappers, for a site. When no
 * managed-element list has been given, it writes a single meInv itself from request fields and its
 * own attributes and children. After setMElist, each listed element writes its own XML instead. In
 * single-element mode it also decides the category and sets CategorySet, which shelves read on
 * their parent.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class Site extends CommonObject {

  private static Logger logger = Logger.getLogger(Site.class.getName());
  private static final String EMPTY_VER_XPATH = "Galdarex/Application/UseEmptyVersion";
  
  private boolean reportAlias = true;
    
  public static final String TYPE_NAME = "Site";

  /**
   * Stays null in single-element mode; a list set through setMElist switches makeResponseXML to
   * delegation.
   */
  private List managedElements=null ;

  public Site(String name) {
    super(name);
  }


  /**
   * Passes this site's request context to each element so they can read configuration when writing
   * their own XML.
   */
  public void setMElist(List meList)
  {
      this.managedElements = meList;
      Iterator meListIter = this.managedElements.iterator();
      while (meListIter.hasNext()) {
          CommonObject me = (CommonObject) meListIter.next();
          me.setRequestContext(getRequestContext());
      }
  }

  public List getMElist() {
        return this.managedElements;
  }

    public void setReportAlias(boolean report) {
	reportAlias = report;
    }

    public String getType() {
	return TYPE_NAME;
    }


    /**
     * Accepts only Rack, Shelf, EquipmentConfiguration, CrossConnect and ProtectionGroup children;
     * the names are matched exactly.
     */
    public boolean canAddChild(CommonObject child) {
	if(child.getType().equals("Rack") || child.getType().equals("Shelf") ||
                child.getType().equals("EquipmentConfiguration") ||
                child.getType().equals("CrossConnect") ||
		child.getType().equals("ProtectionGroup"))
	    return true;
	else 
	    return false;
    }

  public boolean validDescendent(CommonObject child) {
      return true;
  }

    /**
     * Ignores descendentType and always uses Rack as the intermediate child.
     */
    public String getDefaultChildTypeForDescendent(String descendentType) {
	return "Rack";
    }


    public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
	return new Rack(name);
    }


    /**
     * Gives -1 for Rack, Shelf, CrossConnect and ProtectionGroup, 1 for EquipmentConfiguration and
     * 0 for anything else.
     */
    public int getMaxChildCount(String type) {
	if(type.equals("Rack") || type.equals("Shelf") || type.equals("CrossConnect") || type.equals("ProtectionGroup"))
	    return -1;
        else if("EquipmentConfiguration".equals(type))
            return 1;
	else 
	    return 0;
    }


    public void populateDefaultValue(CommonObject parent) {
    }

    public void makeResponseXML(Request req, XMLString xml) {

    // A non-blank Granite Category vendor extension marks CategorySet so child shelves keep it;
    // otherwise a category is looked up from productName.
    if(this.managedElements == null) {
        String attr = getVendorExtensionAttr ( "Granite", "Category" );
		if(attr != null && !"".equals(attr.trim()))
		{
			setAttribute("CategorySet", "true");
		}
		else
		{ 
            String prodName = getAttribute("productName");

            String categoryValue = getCategory(prodName);
            if(categoryValue != null && !"".equals(categoryValue.trim()))
            	setCategory(categoryValue);
		}
    }

    xml.addElement('O', "mdList"); // create optional md List
    xml.addElement('O', "md"); // create optional md
    xml.addElement('O', "mdAttrs"); // create optional mdAttrs
    xml.addElement('O', "name"); // create optional name
    // The md name comes from the request in single-element mode and from this site's own attribute
    // in list mode.
    if(this.managedElements == null)
	    xml.addElement("mdNm", req.getMdNm());
    else
	    xml.addElement("mdNm", getAttribute("mdNm"));

    xml.addElement('C', "name"); // close name

    xml.addElement('C', "mdAttrs"); // close mdAttrs
    xml.addElement('O', "meList"); // create optional me list
    if(this.managedElements == null) {
      xml.addElement('O', "meInv"); // create optional meInv
      xml.addElement('O', "meAttrs"); // create optional meAttrs

      xml.addElement('O', "name"); // create optional name
      
      xml.addElement("meNm", req.getMeNm());
      /* shelf level requests also carry ehNm & propNm */
      if(req.isShelfLevelRequest()) {
          if (req.isSetExternalShelfName()) { // to add ehName if external shelf name is set
              try {
		          xml.addElement("ehNm", req.getExternalShelfName());
              }
              catch(SAXException e){
		 // do nothing
	      }
          }

          if(req.isPropNmNodeValueSet()) { // to add propNmNode if propName is set
              try {
                  xml.addElement("propNm", req.getPropNmNodeValue());
              }
	      catch (SAXException e){
		//do nothing
              }
          }
      }
      
      if (isAttributeSet("aidNm"))
      	xml.addElement("aidNm", getAttribute("aidNm"));
      
      xml.addElement('C', "name"); // close name
    
	  // Falls back to the request's discovered name when the site has none of its own.
	  if (isAttributeSet("discoveredName"))
	    xml.addElement("discoveredName", getAttribute("discoveredName"));
	  else
	    xml.addElement("discoveredName", req.getDiscoveredName());
      
      // Location is written as region and location joined by "^".
      xml.addElement("location", req.getRegionalDatabase() + "^" + req.getLocation());
      xml.addElement("manufacturer", req.getManufacturer());
      xml.addElement("productName", getAttribute("productName"));
      xml.addElement("networkAccessDomain", req.getNetworkAccessDomain());

	// A null or "*** Not Set ***" version is written as is unless UseEmptyVersion is "true"; a
	// failure reading that setting is logged and no version element is written.
	String ver = getAttribute("version");

	if(ver == null || "*** Not Set ***".equals(ver))
	{
		try
		{
			String value = getRequestContext().getConfiguration().getNodeValue(EMPTY_VER_XPATH); 
			if(!"true".equals(value))
			xml.addElement("version", ver);	
		}
		catch(Exception e)
		{
			logger.debug(e.getMessage());
		}
	}
	else
	{
		xml.addElement("version", ver);
	}
      // Always writes one alias, named TID, whose value comes from the request.
      xml.addElement('O', "aliasNameList");
      xml.addElement('O', "alias");
      xml.addElement("aliasName", "TID");
      xml.addElement("aliasValue", req.getAliasValue());
      
      xml.addElement('C', "alias");
      xml.addElement('C', "aliasNameList");
      
      // EquipmentConfiguration children are written inside meAttrs in place of the vendor
      // extension XML.
      if(hasChildrenOfType("EquipmentConfiguration")) {	      
        super.makeResponseXML(req, xml, "EquipmentConfiguration");
      }
      else
     	makeVendorExtensionXML(req, xml);
      
      xml.addElement('C', "meAttrs"); // close meAttrs
      // Child lists are skipped for ECFG requests and for a site with no children.
      if(children.size() != 0 && !"ECFG".equals(req.getType())) {
	      
	      // The first child's type picks the single wrapper (ccList, pgpList or ehList) that all
	      // children are written into.
	      CommonObject child = getFirstChild();
	      if (child.getType().equals("CrossConnect")) {
		      xml.addElement('O', "ccList"); // create optional ccList
		      super.makeResponseXML(req, xml); 
		      xml.addElement('C', "ccList");
	      }
	      else if (child.getType().equals("ProtectionGroup")) {
		      xml.addElement('O', "pgpList"); // create optional pgpList
		      super.makeResponseXML(req, xml); 
		      xml.addElement('C', "pgpList");
	      }
	      else {
		      xml.addElement('O', "ehList"); // create optional ehList
		      super.makeResponseXML(req, xml); 
		      xml.addElement('C', "ehList"); // close ehList

	      	
	      //todo not sure whether we should include the
	      //ptpList of the optional ehList. For now adding here
		      if (req.getType().equals("PTP") || req.getType().equals("CTP")) {
		        // For PTP and CTP requests, ports found among the descendants are also written in
		        // a ptpList after the ehList, and only when at least one is found.
		        ArrayList portList = new ArrayList();

		        getDescendentOfType("Port", portList, true);
			if(portList.size() != 0) {
			xml.addElement('O', "ptpList"); // create optional ptp list
			for(int i=0; i<portList.size(); i++) {
				CommonObject port = (CommonObject) portList.get(i);
				port.makeResponseXML(req, xml);
			}
			xml.addElement('C', "ptpList"); // close ptp list
			}
		}
	      }
      }
      xml.addElement('C', "meInv"); // close meInv
    }
    else
   {
	// In list mode the site's own children and the request-derived ME fields are not written; each
	// managed element supplies its own meInv content.
	Iterator meListIter = this.managedElements.iterator();
	while (meListIter.hasNext()) {
    	    CommonObject me = (CommonObject) meListIter.next();
	    me.makeResponseXML(req, xml);
	}
   }

   
    xml.addElement('C', "meList"); // close me list
    xml.addElement('C', "md"); // close md
    xml.addElement('C', "mdList"); // close md List
  }


}
