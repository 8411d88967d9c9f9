/*
 * Represents a protection group in the object tree. It accepts only PGP_TP children, creates them
 * as ProtectionGroupTP and writes itself as a pgpInv element. makeResponseXML writes pgpNm from
 * the object's name, then inside pgpAttrs the attributes that are set, a pgpParameters block, the
 * child TPs wrapped in pgpTPList through the inherited child serialization, and last the vendor
 * extensions.
 */
package com.galdarex.discoveryadapter.common;

public class ProtectionGroup extends CommonObject {
	public static final String TYPE_NAME = "ProtectionGroup";


	public ProtectionGroup(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
	public boolean canAddChild(CommonObject child) {
		return ProtectionGroupTP.TYPE_NAME.equals(child.getType());
	}

	@Override
	public boolean validDescendent(CommonObject child) {
		return ProtectionGroupTP.TYPE_NAME.equals(child.getType());
	}

	@Override
	public String getDefaultChildTypeForDescendent(String typeName) {
		return ProtectionGroupTP.TYPE_NAME;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String typeName) {
		// Any type name other than PGP_TP yields null rather than a default child.
		if(ProtectionGroupTP.TYPE_NAME.equals(typeName))
			return new ProtectionGroupTP(name);
		return null;
	}

	@Override
	public int getMaxChildCount(String childType) {
		// -1 puts no limit on PGP_TP children; every other child type gets a limit of 0.
		if(ProtectionGroupTP.TYPE_NAME.equals(childType))
			return -1;
		return 0;
	}

	@Override
	public void populateDefaultValue(CommonObject parent) {

	}

	@Override
	public void makeResponseXML(Request req, XMLString xmlString) {
		xmlString.addElement('O', "pgpInv");
		xmlString.addElement("pgpNm", getName());
		xmlString.addElement('O', "pgpAttrs");

		// Each attribute is only written when it is set.
		addAttribute(xmlString,"discoveredName");
		addIfAttributeExist(xmlString, "resourceState");
		addIfAttributeExist(xmlString, "protectionGroupType");
		addIfAttributeExist(xmlString, "protectionSchemeState");
		addIfAttributeExist(xmlString, "reversionMode");
		addAttribute(xmlString, "rate");
		
		makePgpParametersXml(req, xmlString);

		// A group with no children skips this block, so no empty pgpTPList appears.
		if(children.size() != 0) {
			xmlString.addElement('O', "pgpTPList");
			super.makeResponseXML(req, xmlString);
			xmlString.addElement('C', "pgpTPList");
		}

		makeVendorExtensionXML(req, xmlString);
		xmlString.addElement('C', "pgpAttrs");
		xmlString.addElement('C', "pgpInv");

	}

	/**
	 * The pgpParameters element is always written and stays empty when none of the four switch
	 * attributes is set.
	 */
	private void makePgpParametersXml(Request req, XMLString xmlString) {
		xmlString.addElement('O', "pgpParameters");
		addIfAttributeExist(xmlString, "SwitchMode");
		addIfAttributeExist(xmlString, "SPRINGProtocol");
		addIfAttributeExist(xmlString, "SPRINGNodeId");
		addIfAttributeExist(xmlString, "SwitchPosition");
		xmlString.addElement('C', "pgpParameters");
		
	}

	/**
	 * The element is named by the attribute key itself, so SwitchMode is written as a SwitchMode
	 * element.
	 */
	private void addIfAttributeExist(XMLString xmlString, String attrName) {
		if(isAttributeSet(attrName)) {
			xmlString.addElement(attrName, getAttribute(attrName));
		}
	}
	private void addAttribute(XMLString xmlString, String attrName) {
		if(isAttributeSet(attrName)) {
			xmlString.addElement(attrName, getAttribute(attrName));
		}
	}

}
