/*
 * Represents a termination point as a leaf object with no children. It is written to XML as a
 * tpData element that names it by mdNm, meNm, ptpNm and ctpNm.
 */
package com.galdarex.discoveryadapter.common;

public class TP extends CommonObject {
	public static final String TYPE_NAME = "TP";
	public TP(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
	public boolean canAddChild(CommonObject child){
		return false;
	}

	@Override
	public String getDefaultChildTypeForDescendent(String descendentType){
		return "";
	}

	@Override
	public boolean validDescendent(CommonObject descendent){
		return false;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String descendentType){
		return null;
	}

	@Override
	public int getMaxChildCount(String type){
		return 0;
	}

	@Override
	public String getAttribute(String attrName) {
		return super.getAttribute(attrName);
	}


	@Override
	public void populateDefaultValue(CommonObject parent) {
	}


	@Override
	public void makeResponseXML(Request req, XMLString xml)  {
		// When exportToXML is false, the base class writes this object instead.
		if (!exportToXML) {
			super.makeResponseXML(req, xml);
			return;
		}

		xml.addElement('O', "tpData");
		xml.addElement('O', "tpName");
		// The mdNm and meNm attributes override the request's values; ptpNm and ctpNm come only
		// from attributes.
		if( isAttributeSet("mdNm")) {
			xml.addElement("mdNm", getAttribute("mdNm"));
		} else {
			xml.addElement("mdNm", req.getMdNm()	);
		}
		if(isAttributeSet("meNm")) {
			xml.addElement("meNm", getAttribute("meNm"));
		} else {
			xml.addElement("meNm", req.getMeNm()	);
		}
		xml.addElement("ptpNm", getAttribute("ptpNm"));
		xml.addElement("ctpNm", getAttribute("ctpNm"));
		xml.addElement('C', "tpName");
		xml.addElement('C', "tpData");
	}
}
