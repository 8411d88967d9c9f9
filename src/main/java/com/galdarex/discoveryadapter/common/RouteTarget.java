/*
 * A leaf in the common object tree for a route target: it accepts no children, reports a maximum
 * child count of zero and creates no default descendants. Its XML is a RouteTarget element holding
 * its name and the direction kept in its "direction" attribute.
 */
package com.galdarex.discoveryadapter.common;

public class RouteTarget extends CommonObject  {
	public static final String TYPE_NAME = "RouteTarget";
	
	public RouteTarget(String name) {
		super(name);
	}

	public String getType() {
		return TYPE_NAME;
	}

	public String getDefaultChildTypeForDescendent(String descendentType) {
		return null;
	}

	public boolean canAddChild(CommonObject child) {
		return false;
	}

	public boolean validDescendent(CommonObject child) {
		return false;
	}

	public CommonObject createDefaultChildForDescendent(String name,
			String descendentType) {
		return null;
	}

	public int getMaxChildCount(String type) {
		return 0;
	}

	public void populateDefaultValue(CommonObject parent) {
	}

	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', RouteTarget.TYPE_NAME);
		xml.addElement("Name", getName());
		xml.addElement("RouteTargetDirection", getDirection());
		xml.addElement('C', RouteTarget.TYPE_NAME);		
	}
	
	public String getDirection() {
		return getAttribute("direction");
	}
	
	public void setDirection(String direction) {
		setAttribute("direction", direction);
	}

}
