/*
 * Represents a link as a leaf object that accepts no children and creates no default children. It
 * writes a tlInv element from its attributes.
 */
package com.galdarex.discoveryadapter.common;

public class TL extends CommonObject {
	public static final String TYPE_NAME = "TL";
	public TL(String name) {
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
	public boolean validDescendent(CommonObject child){
		return false;
	}

	@Override
	public String getDefaultChildTypeForDescendent(String descendentType){
		return "";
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
	public void populateDefaultValue(CommonObject parent) {
	}

	/**
	 * Writes a tlInv element with the tlNm, the tlAttrs and the
	 * aEndTP / zEndTP end points.
	 */
	@Override
	public void makeResponseXML(Request req, XMLString xml){

		xml.addElement('O', "tlInv");
		// The tlNm attribute wins when it is set; otherwise the object's own name is used.
		String name = (isAttributeSet("tlNm")) ? getAttribute("tlNm") : this.getName();
		xml.addElement("tlNm", name);
		xml.addElement('O', "tlAttrs");
		// discoveredName is always written, while the next three attributes are written only when
		// set.
		xml.addElement("discoveredName", getAttribute("discoveredName") );
		addIfNotEmptyAttribute(xml, "resourceState");
		addIfNotEmptyAttribute(xml, "direction");
		addIfNotEmptyAttribute(xml, "rate");

		// appendA-end
		appendEnd("a", req, xml);
		// appendZ-end
		appendEnd("z", req, xml);

		makeVendorExtensionXML(req, xml);
		xml.addElement('C', "tlAttrs");
		xml.addElement('C', "tlInv");
	}


	private void addIfNotEmptyAttribute(XMLString xml, String attrName) {
		if( isAttributeSet(attrName) ){
					xml.addElement(attrName, getAttribute(attrName));
			}
	}
	/**
	 * Writes an aEndTP or zEndTP element. Its meNm and ptpNm come from attributes prefixed with
	 * the side, such as "a_meNm", and its mdNm comes from the request. Both ends are placed inside
	 * tlAttrs.
	 */
	private void appendEnd(String side, Request req, XMLString xml) {
		xml.addElement('O', side+"EndTP");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", getAttribute( side+"_meNm"));
		xml.addElement("ptpNm", getAttribute( side+"_ptpNm"));
		xml.addElement('C', side+"EndTP");
	}
}
