package com.galdarex.discoveryadapter.common;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * PTP (Physical termination point).
 */
public class Port extends CommonObject {
	// internal variables for Port
	private static Logger logger = Logger.getLogger(Port.class.getName());
	/**
	 * The whole string must match: shelf, slot and port are required, while rack, sub_shelf and
	 * sub_slot are optional, in this fixed order. The port part may contain slashes. For example,
	 * "/shelf=1/slot=2/port=3" matches, but "/slot=2/port=3" does not.
	 */
	private static Pattern ptpPattern = Pattern.compile("(/rack=[^/]+)?(/shelf=[^/]+){1}(/sub_shelf=[^/]+)?(/slot=[^/]+){1}(/sub_slot=[^/]+)?(/port=.+){1}");
	/**
	 * Matches a name that already carries the "port=" prefix and contains no slash, such as
	 * "port=3".
	 */
	private static Pattern namePattern = Pattern.compile("^(port=[^/]+){1}$");
	
	public static final String TYPE_NAME = "Port";

	private static final String HIDE_SUPPORT_LIST = "Galdarex/Application/HideSupportPTPandEquipLists";

	/**
	 * Constructor.
	 * @param newName Name of a Port object.
	 */
	public Port(String newName) {
		super(newName);
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
    public boolean canAddChild(CommonObject child) {
		// Only CTP is allowed as children.
        if (child.getType().equals("CTP"))
            return true;
        else
            return false;
    }

	@Override
	/**
	 * Always returns CTP.
	 */
	public String getDefaultChildTypeForDescendent(String typeName) {
		logger.debug("Port: getDefaultChildTypeForDescendent() always returns CTP");
		return "CTP";
	}

	@Override
	/**
	 * Only CTP is allowed as valid descendent type.
	 */
	public boolean validDescendent(CommonObject child) {
		if (child.getType().equals("CTP"))
			return true;
		else
			return false;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name, String typeName) {
		// Create a CTP object against a descendant type.
		return new CTP(name);
	}

	@Override
	/**
	 * Port can contain an unlimited number of CTP children.
	 */
	public int getMaxChildCount(String childType) {
		if (childType.equals("CTP"))
			return -1;
		else
			return 0;
	}

	@Override
	/**
	 * Override getAttribute() to have customized behavior.
	 * @param attrName Attribute name.
	 * @return the attribute value in a String format.
	 */
	public String getAttribute(String attrName) {
		// This is checked before isAttributeSet, so a stored ptpNm that does not fit the pattern
		// is still replaced by the built name.
		if("ptpNm".equals(attrName)) {
			return getPtpNm();
		}
		if(isAttributeSet(attrName)) {
			return super.getAttribute(attrName);
		}
        CommonObject parent = getParent();
        if (parent == null) {
            return super.getAttribute(attrName);
        }
		// eqNm is taken from the parent only when the parent is a Card that is itself exported.
		// Otherwise it falls back to this object's own value.
		if (attrName.equals("eqNm")) {
			if (parent.getType().equals("Card") && parent.exportToXML) {
				return getParent().getAttribute(attrName);
			} else {
				return super.getAttribute(attrName);
			}
		}
		return super.getAttribute(attrName);
    }
	
	/**
	 * A stored ptpNm is used only if it fully matches ptpPattern. Otherwise the name is built from
	 * ehNm and the port name. For example, ehNm "/shelf=1/slot=2" and name "3" give
	 * "/shelf=1/slot=2/port=3".
	 */
	private String getPtpNm() {
		if(isAttributeSet("ptpNm")) {
			String ptpNm = super.getAttribute("ptpNm");
			if(ptpPattern.matcher(ptpNm).matches())
				return ptpNm;
		}
		return getEhNm() + getFormattedPortName();	
	}

    @Override
	public void populateDefaultValue(CommonObject parent) {
		//nothing to do
	}

    /**
     * lookup layer rate from alias port type.
     * 
     * @param portType vendor specific port type name
     * @throws DiscoveryException 
     */
    public void setLayerRate(ReferenceData refData, String portType) throws DiscoveryException {
        // An empty result means no mapping matched. A missing "layer" table throws instead.
        String layerRate = refData.lookupReference("layer",portType);
        if(layerRate.length() != 0)
        	setAttribute("layer",layerRate);
        else {
        	// When no layer is found, the vendor port type is recorded as an alias pair, so it
        	// appears in aliasNameList.
        	setAttribute("aliasName","LAYER_NOT_FOUND");
        	setAttribute("aliasValue",portType);
        }
    }

	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		if (!exportToXML) {
			// Not exported itself: wrap the children in a ctpList element.
			xml.addElement('O', "ctpList");
			super.makeResponseXML(req, xml);
			xml.addElement('C', "ctpList");
			return;
		}

		xml.addElement('O', "ptpInv");
		xml.addElement('O', "ptpAttrs");

		// for name
		xml.addElement('O', "name");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());
		xml.addElement("ehNm", getEhNm());
		xml.addElement("ptpNm", getPtpNm());
		if (isAttributeSet("aidNm")) {
			xml.addElement("aidNm", getAttribute("aidNm"));
		}
		xml.addElement('C', "name");

		if (isAttributeSet("discoveredName"))
			xml.addElement("discoveredName", getAttribute("discoveredName", true));

		// AliasNameList....
		if(isAttributeSet("aliasName")) {
			xml.addElement('O', "aliasNameList");
			xml.addElement('O', "alias");
			xml.addElement("aliasName", getAttribute("aliasName", true));
			xml.addElement("aliasValue", getAttribute("aliasValue", true));
			xml.addElement('C', "alias");
			xml.addElement('C', "aliasNameList");
		}

		// TransmissionParams/LayeredParameters....
		xml.addElement('O', "transmissionParams");
		xml.addElement('O', "layeredParameters");
		xml.addElement("layer", getAttribute("layer", true));
		
		if(isAttributeSet("layerRate")) {
			// The rate pair sits in a nested transmissionParams inside layeredParameters, and only
			// when layerRate is set.
			xml.addElement('O', "transmissionParams");
			xml.addElement('O', "NameAndStringValue");
			xml.addElement("name", "rate");
			xml.addElement("value", getAttribute("layerRate", true));
			xml.addElement('C', "NameAndStringValue");
			xml.addElement('C', "transmissionParams");
		}
		xml.addElement('C', "layeredParameters");
		xml.addElement('C', "transmissionParams");

		// vendor extension attributes.
		makeVendorExtensionXML(req, xml);
		// Close ptpAttrs tag.
		xml.addElement('C', "ptpAttrs");


		// Support list...
		String hideSupportList = null;
		// Any failure reading the configuration is ignored, so the support list is then shown.
		try {
			hideSupportList = req.getRequestContext().getConfiguration().getNodeValue(HIDE_SUPPORT_LIST);
		} catch (Exception ignore) {}
		CommonObject parent = getParent();
		// When the Port is child of a Card
		if (parent != null && parent.getType().equals("Card") && parent.exportToXML && !"true".equals(hideSupportList)) { 
			xml.addElement('O', "supportingEquipList");
			xml.addElement('O', "name");
			xml.addElement("mdNm", req.getMdNm());
			xml.addElement("meNm", req.getMeNm());
			xml.addElement("ehNm", getParent().getAttribute("ehNm"));
			xml.addElement("eqNm", this.getAttribute("eqNm"));
			xml.addElement('C', "name");
			xml.addElement('C', "supportingEquipList");
		}
		if (hasChildrenOfType("CTP")) {
			xml.addElement('O', "ctpList");
			// Only CTP children are written here.
			super.makeResponseXML(req, xml, "CTP");
			xml.addElement('C', "ctpList");
		}
		xml.addElement('C', "ptpInv");
	}

	/** Gets the EhNm.
	 * return EhNm from the attribute or the parent's EhNm if it is not set.
    *
    * @return EhNm. */
	private String getEhNm() {
		// Uses this object's own ehNm, else the parent's, else null when there is no parent.
		String ehNm = null;

		if(isAttributeSet("ehNm"))
			return getAttribute("ehNm");

		CommonObject parent = getParent();
		if(parent != null)
			ehNm = parent.getAttribute("ehNm");
		return ehNm;
	}
	
	private String getFormattedPortName() {
		// For example, "port=3" becomes "/port=3", and both "3" and "a/b" get the prefix:
		// "/port=3" and "/port=a/b".
		if (namePattern.matcher(getName()).matches()) {
			return "/" + getName();
		}
		return "/port=" + getName();
	}
}
