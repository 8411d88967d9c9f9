/*
 * Models a shelf node in the CommonObject inventory tree: it accepts only "slot" children, creates
 * a Slot as the default child and writes itself as an ehInv element in the response XML. Its ehNm
 * is derived from its name when not set explicitly. Before writing, it may set its category from
 * the site product name and a vendor extension, unless the parent has flagged CategorySet.
 */
package com.galdarex.discoveryadapter.common;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Shelf extends CommonObject {

  private static Logger logger = Logger.getLogger(Shelf.class.getName());
  /**
   * Full match of an optional "/rack=..." segment followed by one "/shelf=..." segment, e.g.
   * "/rack=R1/shelf=2".
   */
  private static Pattern ehNmPattern = Pattern.compile("(/rack=[^/]+)?(/shelf=[^/]+){1}");
  /**
   * Matches a bare "shelf=..." name with no leading slash, e.g. "shelf=2".
   */
  private static Pattern namePattern = Pattern.compile("^(shelf=[^/]+){1}$");
  public static final String TYPE_NAME = "Shelf";
  private static final String HIDE_EMPTY_LISTS = "Galdarex/Application/HideEmptyLists";

  public Shelf(String name) {
    super(name);
  }
    

  public String getType() {
    return TYPE_NAME;
  }

  /**
   * Ignores descendentType and always answers "slot".
   */
  public String getDefaultChildTypeForDescendent(String descendentType) {
    logger.debug("SHELF: getDefaultChildType() returns CARD");
    return "slot";
  }

  /**
   * The type test is case-sensitive, so only a child whose type is exactly "slot" is accepted.
   */
  public boolean canAddChild(CommonObject child) {
    if(child.getType().equals("slot"))
	  return true;
    else
	  return false;
  }

  public boolean validDescendent(CommonObject child) {
    if (child.getType().equals("Site") || child.getType().equals("Rack"))
      return false;
    return true;
  }

  public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
    return new Slot(name);
  }


  /**
   * Gives -1 for "slot" and "Port" and 0 for every other type.
   */
  public int getMaxChildCount(String type) {
    if(type.equals("slot") || type.equals("Port"))
      return -1;
    else
      return 0;
  }



    /**
     * Sets ehNm without a leading slash, and once set it bypasses the formatting in getAttribute.
     */
    public void populateDefaultValue(CommonObject parent) {
	setAttribute("ehNm", "shelf="+getName());
    }


  public void makeResponseXML(Request req, XMLString xml) {

	// A parent such as Site sets CategorySet when it already carries a category, so the shelf
	// skips its own lookup.
	if(!"true".equals(getParent().getAttribute("CategorySet")))
	{
	    String networkCategory = getVendorExtensionAttr ( "Granite", "Category" );		
	    String prodName = getSiteAttr ( "productName" );

	    String categoryValue = getCategory(prodName, getName(), networkCategory);
	    if(categoryValue != null && !"".equals(categoryValue.trim()))
		setCategory(categoryValue);
	}
	
    xml.addElement('O', "ehInv"); // create optional ehInv

    xml.addElement('O', "ehAttrs"); // create optional ehAttrs
    xml.addElement('O', "name"); // create optional name
    xml.addElement("mdNm", req.getMdNm());
    xml.addElement("meNm", req.getMeNm());
    // Goes through the overridden getAttribute, so an unset ehNm is derived from the name.
    xml.addElement("ehNm", getAttribute("ehNm"));
    if (isAttributeSet("aidNm"))
      xml.addElement("aidNm", getAttribute("aidNm"));
    xml.addElement('C', "name"); // close name
    
    if (isAttributeSet("discoveredName"))
      xml.addElement("discoveredName", getAttribute("discoveredName"));

    xml.addElement("holderType", "shelf");
    if (isAttributeSet("holderState"))
      xml.addElement("holderState", getAttribute("holderState"));
    else
      xml.addElement("holderState", "INSTALLED_AND_EXPECTED");
    makeVendorExtensionXML(req, xml);
    xml.addElement('C', "ehAttrs"); // close ehAttrs

	// If the setting cannot be read it stays null, which counts as not "true", so the ehList is
	// still written.
	String hideEmptyLists = null;
	try{
		hideEmptyLists=req.getRequestContext().getConfiguration().getNodeValue(HIDE_EMPTY_LISTS);
	}
	catch(Exception e){
	 //do nothing
	}

	// The ehList is left out only when HideEmptyLists is "true" and the shelf has no children.
	if(!"true".equals(hideEmptyLists) || children.size()!=0){
    xml.addElement('O', "ehList"); // create optional ehList
      super.makeResponseXML(req, xml);
    xml.addElement('C', "ehList"); // close ehList
	}

    xml.addElement('C', "ehInv"); // close ehInv

  }

  /**
   * Only an unset ehNm is computed; every other attribute, and an explicitly set ehNm, comes from
   * CommonObject.
   */
  public String getAttribute(String attrName){
    
	if(attrName.equals("ehNm") && !isAttributeSet("ehNm"))
	return getFormattedEhNm();

    return super.getAttribute(attrName);
  }

    //Generates ehNm value depending on the possible cases
    private String getFormattedEhNm(){
	// "/rack=R1/shelf=2" is returned unchanged, "shelf=2" becomes "/shelf=2", and any other name
	// such as "2" becomes "/shelf=2".
	if(ehNmPattern.matcher(getName()).matches()){
	    return getName();
	}else if (namePattern.matcher(getName()).matches()) { //if only shelf=name is there in the shelf name
	    return "/"+getName();
	}else{
	    return "/shelf="+getName();
	}
    }

}
