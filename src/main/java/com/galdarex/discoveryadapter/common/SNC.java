package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;

/**
 * SNC is a data model element for Subnetwork Connection. It accepts no children.
 */
public class SNC extends CommonObject {
    /**
     * Field aEnd.
     */
    private ArrayList aEndList;
    /**
     * Field zEnd.
     */
    private ArrayList zEndList;
    /**
     * Field TYPE_NAME.
     */
    public static final String TYPE_NAME = "SNC";

    /**
     * Creates connection with its unique identifier.
     *
     * @param name of the connection
     */
    public SNC(String name) {
        super(name);
        aEndList = new ArrayList();
        zEndList = new ArrayList();
    }

    public String getType() {
        return TYPE_NAME;
    }


    /**
     * Add a TP to AEnd/ZEnd based on <code>end</code> value
     * of the connection
     *
     * @param end    'A' or 'a' for the A end, anything else for the Z end
     * @param newTP  TP object fully built and ready to be added.
     */
    public void addTP(char end, TP newTP) {
        // Any character other than 'a' or 'A' goes to the Z end.
        if (end == 'a' || end == 'A') {
            aEndList.add(newTP);
        } else {
            zEndList.add(newTP);
        }
    }

    /**
     * SNC accepts no children.
     *
     * @return false
     */
    public boolean canAddChild( CommonObject child ) {
		// TPs are kept in aEndList and zEndList, never as children, so the child rules can reject
		// everything.
		return false;
	}

    public String getDefaultChildTypeForDescendent(String descendentType) {
    	return "";
    }

    public boolean validDescendent( CommonObject descendent ) {
    	return false;
    }
    
    public CommonObject createDefaultChildForDescendent( String name, String descendentType ) {
    	return null;
    }
    
    /**
     * Returns max number of possible children count.
     *
     * @return 0
     */
    public int getMaxChildCount(String type) {
        return 0; // SNC does not have any children
    }

    /**
     * Returns the value of "attrName" attribute.
     *
     * @param attrName name of the attribute
     * @return String
     */
    public String getAttribute(String attrName) {
        // An attribute set on this SNC always wins over any value derived from the parent.
        if (isAttributeSet(attrName)) {
            return super.getAttribute(attrName);
        }

        // Check with Parent for eqNm/ptpNm
        CommonObject parent = this.getParent();
        if (parent == null) {
            return super.getAttribute(attrName);
        }

        if (attrName.equals("eqNm")) {
            // eqNm is inherited only from a Card parent that is exported to XML. Otherwise the
            // SNC's own value is used.
            if ((parent.getType().equals("Card")) && parent.exportToXML) {
                return this.getParent().getAttribute(attrName);
            } else {
                return super.getAttribute(attrName);
            }
        } else if (attrName.equals("ptpNm")) {
            String CTPName = getName();

            // A CTP= prefix is added only when missing. For a parent ehNm of E1 and a name of 3 or
            // CTP=3, the result is E1/CTP=3.
            if ( !CTPName.startsWith("CTP=")) {
                CTPName = "CTP=" + CTPName;
            }

            // ptpNm is built from the parent's ehNm whatever the parent's type is.
            return this.getParent().getAttribute("ehNm") + "/" + CTPName;
        } else {
            return super.getAttribute(attrName);
        }
    }
    
    public void populateDefaultValue( CommonObject parent ) {
    }


    public void makeResponseXML(Request req, XMLString xml) {
        xml.addElement('O', "sncInv");
        // sncNm comes from the request's getMdNm, not from this object's name.
        xml.addElement("sncNm", req.getMdNm());
        xml.addElement('O', "sncAttrs");

        if (isAttributeSet("aidNm")) {
            // Optional
            xml.addElement('O', "name");
            xml.addElement("aidNm", getAttribute("aidNm"));
            xml.addElement('C', "name");
        }

        if (isAttributeSet("discoveredName")) {
            // Optional
            xml.addElement("discoveredName", getAttribute("discoveredName"));
        }

        // These three elements are written whether or not the attribute is set.
        xml.addElement("sncState", getAttribute("sncState"));
        xml.addElement("rate", getAttribute("rate"));
        xml.addElement("sncType", getAttribute("sncType"));

        TP tp = null;
        Object[] obj = null;

        // An aEnd or zEnd wrapper is written only when its list is non-empty. TPs are written in
        // the order they were added.
        if (aEndList.size() > 0) {
            obj = aEndList.toArray();
            xml.addElement('O', "aEnd");

            for (int i = 0; i < obj.length; i++) {
                tp = (TP) obj[i];
                tp.makeResponseXML(req, xml);
            }

            xml.addElement('C', "aEnd");
        }

        if (zEndList.size() > 0) {
            obj = zEndList.toArray();
            xml.addElement('O', "zEnd");

            for (int i = 0; i < obj.length; i++) {
                tp = (TP) obj[i];
                tp.makeResponseXML(req, xml);
            }

            xml.addElement('C', "zEnd");
        }

        // Vendor extensions are written inside sncAttrs, after both ends.
        makeVendorExtensionXML(req, xml);

        xml.addElement('C', "sncAttrs");
        xml.addElement('C', "sncInv");
    }
}
