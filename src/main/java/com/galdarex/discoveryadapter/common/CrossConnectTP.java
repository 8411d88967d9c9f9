/*
 * Represents one end point of a cross-connect, fixed at construction as the 'a' end or the 'z'
 * end, and writes that end's names into a response. It accepts no children and has no default
 * values, so it is always a leaf.
 */
package com.galdarex.discoveryadapter.common;

public class CrossConnectTP extends CommonObject {

	public static final String TYPE_NAME = "CC_TP";

	private final char tpType;

	/**
	 * Rejects every character except lower-case 'a' and 'z'; the check is case-sensitive, so 'A'
	 * throws.
	 */
	private void checkTpType(char type) {
		if (('a' == type) || ('z' == type)) {
			return;
		}
		throw new IllegalArgumentException("Inacceptable type " + type + ". Only 'a' and 'z' allowed.");
	}


	public CrossConnectTP(String name, char type) {
		super(name);
		checkTpType(type);
		this.tpType = type;
	}

	public String getType() {
		return TYPE_NAME;
	}

	public boolean canAddChild(CommonObject child) {
		return false;
	}

	public boolean validDescendent(CommonObject child) {
		return false;
	}

	public String getDefaultChildTypeForDescendent(String descendentType) {
		return "";
	}

	public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
		return null;
	}

	public int getMaxChildCount(String type) {
		return 0;
	}

	public void populateDefaultValue(CommonObject parent) {
	}


	public void makeResponseXML(Request req, XMLString xml) {
		// The element name is built from the end type, so an 'a' end writes "aEndName" and a 'z'
		// end writes "zEndName"; the same name is passed with 'O' before and 'C' after the five
		// child elements.
		xml.addElement('O', tpType+"EndName");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());

		xml.addElement("aidNm", getAttribute("aidNm"));
		xml.addElement("ptpNm", getAttribute("ptpNm"));
		xml.addElement("ctpNm", getAttribute("ctpNm"));

		xml.addElement('C', tpType+"EndName");
	}

	public char getTpType() {
		return tpType;
	}

}
