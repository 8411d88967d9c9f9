package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaf object holding the A-end and Z-end termination points of one cross-connect. It accepts no
 * children.
 */
public class CrossConnect extends CommonObject {
	public static final String TYPE_NAME = Constants.TYPE_CROSS_CONNECT;
	private List<CrossConnectTP> aEndList = new ArrayList<CrossConnectTP>();
	private List<CrossConnectTP> zEndList = new ArrayList<CrossConnectTP> ();

	public CrossConnect(String name) {
		super(name);
	}

	public void addTP(CrossConnectTP tp) {
		// Only 'a' selects the A-end. Any other value, including 'A', goes to the Z-end list.
		if(tp.getTpType() == 'a') {
			aEndList.add(tp);
		} else {
			zEndList.add(tp);
		}
	}
	
    /** type
     * Returns the type of this ModelObject.
     */

	public String getType() {
		return TYPE_NAME;
	}
	
    /** canAddChild
     * Returns true if the given object is a valid operand of this target object.
     */
	public boolean canAddChild(CommonObject operand) {
		// Always false, so no child can be added. The default-child methods below return "", null
		// and 0 to match.
		return false;
	}

    /** validDescendent
     * Checks if the descendent type is acceptable to this ModelObject.
     */
	public boolean validDescendent(CommonObject child) {
		return false;
	}
	
    /** getDefaultChildTypeForDescendent
     * If a descendent is provided (e.g. port) with no parent, this method
     * should return the name of the default child type that can be created
     * to hold the descendent.
     */
	public String getDefaultChildTypeForDescendent(String descendentType) {
		return "";
	}
	
    /** createDefaultChildForDescendent
     * Creates a default child of the appropriate type for the passed descendent
     * and return it to the caller.
     */
	public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
		return null;
	}
	
    /** getMaxChildCount
     * Returns the maximum number of children this ModelObject can support.
     */
	public int getMaxChildCount(String childType) {
		return 0;
	}
	
    /** populateDefaultValue
     * This is where we can set default values for this ModelObject.
     */
	public void populateDefaultValue(CommonObject parent) {
		
	}
	
    /** makeResponseXML
     * Appends the XML for this object to the given XMLString.
     */
	public void makeResponseXML(Request req, XMLString xml) {
		// Each 'O' element is matched by a 'C' of the same name. Vendor extensions go inside
		// ccAttr, before it closes.
		xml.addElement('O',"ccAttr");
		xml.addElement("active",getAttribute("active"));
		xml.addElement("direction",getAttribute("direction"));
		xml.addElement("ccType",getAttribute("ccType"));
		// An empty end list is left out entirely rather than written as an empty element.
		if (aEndList.size() > 0) {
			xml.addElement('O',"aEndNameList");
			for(CrossConnectTP tp : aEndList) {
				tp.makeResponseXML(req, xml);
			}
			xml.addElement('C',"aEndNameList");
		}

		if (zEndList.size() > 0) {
			xml.addElement('O',"zEndNameList");
			for(CrossConnectTP tp : zEndList) {
				tp.makeResponseXML(req, xml);
			}
			xml.addElement('C',"zEndNameList");
		}

		makeVendorExtensionXML(req, xml);
		xml.addElement('C',"ccAttr");

		return;
	}
}
