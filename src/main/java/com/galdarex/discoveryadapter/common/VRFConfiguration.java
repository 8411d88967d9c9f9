/*
 * Holds one VRF and the VPN it belongs to as string attributes set through the setters. It accepts
 * only RouteTarget children and writes a VPN element that wraps a VRF element.
 */
package com.galdarex.discoveryadapter.common;

public class VRFConfiguration extends CommonObject {

	public static final String TYPE_NAME = "VRFConfiguration";

	public VRFConfiguration(String name){
		super(name);
	}

	@Override
	public void makeResponseXML(Request req, XMLString xml){
		xml.addElement('O',"VPN");
		xml.addElement("Name", getAttribute("VPNName"));
		// VpnType is written as the literal MPLS.
		xml.addElement("VpnType", "MPLS");
		// Optional fields such as Topology are written only when their attribute is set.
		addAttributeIfSet("Topology", xml);

		xml.addElement('O',"VRF");
		xml.addElement("Name", getAttribute("VRFName"));
		xml.addElement("RouteDistinguisher", getAttribute("RouteDistinguisher"));

		addAttributeIfSet("MaximumRoutes", xml);
		addAttributeIfSet("WarningThreshold", xml);
		addAttributeIfSet("InRouteMapName", xml);
		addAttributeIfSet("OutRouteMapName", xml);

		// The base class output goes inside the VRF element, before that element is closed.
		super.makeResponseXML(req, xml);
		xml.addElement('C',"VRF");
		xml.addElement('C',"VPN");
	}

	private void addAttributeIfSet(String attrName, XMLString xml){
		if(isAttributeSet(attrName)){
			xml.addElement(attrName, getAttribute(attrName));
		}
	}

	@Override
	public String getType(){
		return TYPE_NAME;
	}

	/**
	 * No intermediate children are created, so this method and createDefaultChildForDescendent
	 * both return null.
	 */
	@Override
	public String getDefaultChildTypeForDescendent(String descendentType){
		return null;
	}

	@Override
	public boolean canAddChild(CommonObject child){
		// Only RouteTarget objects are accepted, both as direct children and as descendants.
		return "RouteTarget".equals(child.getType());
	}

	@Override
	public boolean validDescendent(CommonObject child){
		return canAddChild(child);
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String descendentType){
		return null;
	}

	@Override
	public int getMaxChildCount(String type){
		// Returns -1 for every type.
		return -1;
	}

	@Override
	public void populateDefaultValue(CommonObject parent){
	}
	
	/**
	 * Adds the route target through addChild with the true flag. Each checked exception that call
	 * declares goes to Assert.shouldNeverReachHere instead of to the caller.
	 */
	public void addRouteTarget(RouteTarget routeTarget){
		try{
			addChild(routeTarget, true);
		}
		catch(DuplicateChildException shouldNeverHappen){
			Assert.shouldNeverReachHere();
		} catch (EquipmentNotSupportedException shouldNeverHappen) {
			Assert.shouldNeverReachHere();
		} catch (ParentChildRuleException shouldNeverHappen) {
			Assert.shouldNeverReachHere();
		} catch (ExceedMaximumLimitException shouldNeverHappen) {
			Assert.shouldNeverReachHere();
		}
	}
	
	public void setVPNName(String vpnName){
		setAttribute("VPNName", vpnName);
	}
	public void setVpnType(String vpnType){
		setAttribute("VpnType", vpnType);
	}
	public void setTopology(String topology){
		setAttribute("Topology", topology);
	}
	public void setVRFName(String vrfName){
		setAttribute("VRFName", vrfName);
	}
	public void setRouteDistinguisher(String routeDistinguisher){
		setAttribute("RouteDistinguisher", routeDistinguisher);
	}
	public void setMaximumRoutes(String maximumRoutes){
		setAttribute("MaximumRoutes", maximumRoutes);
	}
	
	/**
	 * This setter and setWarningThreashold both store the same WarningThreshold attribute.
	 */
	public void setWarningThreshold(String warningThreashold){
		setAttribute("WarningThreshold", warningThreashold);
	}
	public void setWarningThreashold(String warningThreashold){
		setAttribute("WarningThreshold", warningThreashold);
	}
	public void setInRouteMapName(String inRouteMapName){
		setAttribute("InRouteMapName", inRouteMapName);
	}
	
	public void setOutRouteMapName(String outRouteMapName){
		setAttribute("OutRouteMapName", outRouteMapName);
	}

}
