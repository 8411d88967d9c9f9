/*
 * Represents a leaf termination point of a protection group that accepts no children and writes
 * only a name element, built from its own attributes with fallbacks taken from the request.
 */
package com.galdarex.discoveryadapter.common;

import org.apache.commons.lang.StringUtils;

public class ProtectionGroupTP extends CommonObject {
	public static final String TYPE_NAME = "PGP_TP";


	public ProtectionGroupTP(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
	public boolean canAddChild(CommonObject child) {
		return false;
	}

	@Override
	public boolean validDescendent(CommonObject child) {
		return false;
	}

	@Override
	public String getDefaultChildTypeForDescendent(String typeName) {
		return "";
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String typeName) {
		return null;
	}

	@Override
	public int getMaxChildCount(String childType) {
		return 0;
	}

	@Override
	public void populateDefaultValue(CommonObject parent) {

	}

	@Override
	public void makeResponseXML(Request req, XMLString xmlString) {
		xmlString.addElement('O', "name");
		addNotBlankAttribute(xmlString, "mdNm", req.getMdNm());
		addNotBlankAttribute(xmlString, "meNm", req.getMeNm());
		addNotBlankAttribute(xmlString, "aidNm", req.getAidNm());
		addNotBlankAttribute(xmlString, "ptpNm", getAttribute("ptpNm"));
		xmlString.addElement('C', "name");
	}
	
	/**
	 * A set attribute always wins over the default, even when it is blank: an mdNm attribute of "
	 * " writes no mdNm element at all, while an unset one writes the request's value if that value
	 * is not null.
	 */
	private void addNotBlankAttribute(XMLString xmlString, String attrName, String defaultValue) {
		if(isAttributeSet(attrName)) {
			String attrValue = getAttribute(attrName);
			if(StringUtils.isNotBlank(attrValue))
				xmlString.addElement(attrName, attrValue);
		} else if(defaultValue != null) {
			xmlString.addElement(attrName, defaultValue);
		}
	}


}
