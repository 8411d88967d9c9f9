/*
 * Models a rack whose children are Shelf objects with no count limit; any type except Site is a
 * valid descendent, and new descendants are created as Shelf. The outputXml flag decides whether
 * the rack itself appears in the output. When it is false, makeResponseXML writes only the
 * children. When it is true, populateDefaultValue stores an ehNm and makeResponseXML writes an
 * ehInv element with the children inside ehList.
 */
package com.galdarex.discoveryadapter.common;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Rack to implement <Site><Rack>.
 */
public class Rack extends CommonObject {
	public static final String TYPE_NAME = "Rack";
	private static Logger logger = Logger.getLogger(Rack.class.getName());

	private static Pattern ehNmPattern = Pattern.compile("(/rack=[^/]+)?");
	private static Pattern namePattern = Pattern.compile("^(rack=[^/]+){1}$");

	/**
	 * Defaults to false, so setOutputXml(true) has to come before populateDefaultValue for the
	 * ehNm attribute to be stored.
	 */
	private boolean outputXml = false;
	/**
	 * Constructor.
	 * @param newName Rack Name.
	 */
	public Rack(String newName) {
		super(newName);
	}

	/**
	 * @return the outputXml
	 */
	public boolean isOutputXml() {
		return outputXml;
	}

	/**
	 * @param outputXml the outputXml to set
	 */
	public void setOutputXml(boolean outputXml) {
		this.outputXml = outputXml;
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
    public boolean canAddChild(CommonObject child) {
		// Only Shelf is allowed under Rack.
        if (child.getType().equals("Shelf"))
            return true;
        else
            return false;
    }


	@Override
	public boolean validDescendent(CommonObject child) {
		// Any type except Site can be a descendent of Rack.
		if (child.getType().equals("Site"))
			return false;
		else
			return true;
	}


	@Override
	public String getDefaultChildTypeForDescendent(String descendentType) {
		return "Shelf";
	}


	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String typeName) {
		return new Shelf(name);
	}



	@Override
	public int getMaxChildCount(String childType) {
		// No limit on Shelf child count.
		if (childType.equals("Shelf"))
			return -1;
		else
			return 0;
	}

	@Override
	public void  populateDefaultValue(CommonObject parent) {
		if (outputXml) {
			// Stored without a leading slash, e.g. name R1 gives rack=R1; once it is set,
			// getAttribute returns this value instead of the formatted one.
			setAttribute("ehNm", "rack=" + getName());
		}
	}



	@Override
	public String getAttribute(String attrName) {
		if (attrName.equals("ehNm") && !isAttributeSet("ehNm")) {
			return getFormattedEhNm();
		}
		return super.getAttribute(attrName);
	}


	/**
	 * Names are brought to a /rack= form: /rack=R1 and an empty name match ehNmPattern and are
	 * returned unchanged, rack=R1 matches namePattern and becomes /rack=R1, and R1 becomes
	 * /rack=R1.
	 */
	private String getFormattedEhNm() {
		if (ehNmPattern.matcher(getName()).matches()) {
			return getName();
		}
		
		if (namePattern.matcher(getName()).matches()) {
			return "/" + getName();
		}
		
		return "/rack=" + getName();
	}

	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		logger.debug("outputXml is set to " + outputXml);
		if (! outputXml) {
			super.makeResponseXML(req, xml);
			return;
		}

		logger.debug("about to make the rack portion of XML...");
		// Update Category Class.
		// If Site has not set Category Attribute yet, retrieve category information from Config and Site attribute and 
		// find best matched information.
		if(!"true".equals(getParent().getAttribute("CategorySet"))) {
			// Category is derived only when the parent's CategorySet attribute is not "true", from
			// the Granite Category vendor extension, the site productName and the rack name, and
			// is set only when the result is not blank.
			String networkCategory = getVendorExtensionAttr("Granite","Category");
			String prodName = getSiteAttr("productName");
			String categoryValue = getCategory(prodName, getName(), networkCategory);
			if(categoryValue != null && !"".equals(categoryValue.trim()))
				setCategory(categoryValue);
		}
		

		xml.addElement('O', "ehInv");
		xml.addElement('O', "ehAttrs");

		// for name
		xml.addElement('O', "name");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());
		xml.addElement("ehNm", getAttribute("ehNm"));
		if (isAttributeSet("aidNm")) {
			xml.addElement("aidNm", getAttribute("aidNm"));
		}
		xml.addElement('C', "name");

		if (isAttributeSet("discoveredName"))
			xml.addElement("discoveredName", getAttribute("discoveredName"));

		xml.addElement("holderType", "rack");
		if (isAttributeSet("holderState")) {
			xml.addElement("holderState", getAttribute("holderState"));
		} else {
			// An unset holderState is written as INSTALLED_AND_EXPECTED.
			xml.addElement("holderState", "INSTALLED_AND_EXPECTED");
		}

		// vendor extension attributes.
		makeVendorExtensionXML(req, xml);

		// Close ehAttrs tag.
		xml.addElement('C', "ehAttrs");

		// ChildList.
		if (children.size() != 0) {
			// Written only when the rack has children, so a childless rack has no ehList.
			xml.addElement('O', "ehList");
			super.makeResponseXML(req, xml);
			xml.addElement('C', "ehList");
		}

		xml.addElement('C', "ehInv");
		logger.debug("END of making the rack portion of XML...");
	}

}
