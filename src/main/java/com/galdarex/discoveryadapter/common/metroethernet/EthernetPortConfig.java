/*
 * Holds one Ethernet port's settings as string attributes keyed by display labels, and renders
 * them as a group element in the response XML. Setters store values through setAttribute, turning
 * Integer values into text with toString and Boolean values into "yes" or "no". The port name is
 * kept as the object's name rather than as an attribute. makeResponseXML reads the same label keys
 * back, so each constant is both the storage key and the attributeName written out. The object is
 * a leaf and accepts no children or descendants.
 */
package com.galdarex.discoveryadapter.common.metroethernet;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import org.apache.log4j.Logger;

public class EthernetPortConfig extends CommonObject {
	static private Logger logger = Logger.getLogger(EthernetPortConfig.class);
	
	/**
	 * Group title written as groupNm; it is not used as an attribute key.
	 */
	private static final String ETHERNET_PORT_CONFIG 		    = "Ethernet Port Config";
	private static final String ETHERNET_PORT_NAME				= "Ethernet Port Name";
	private static final String DESCRIPTION						= "Description";
	private static final String PORT_SPEED						= "Port Speed";
	private static final String DUPLEX_MODE						= "Duplex Mode";
	private static final String FLOWCONTROL_SEND           		= "Flowcontrol Send";
	private static final String FLOWCONTROL_RECEIVE        		= "Flowcontrol Receive";	
	private static final String MTU           					= "MTU";
	private static final String LAYER_2_SWITCHING_ENABLED       = "Layer 2 Switching Enabled";			
	private static final String SWITCHING_PORT_MODE			    = "Switching Port Mode";
	private static final String TRUNK_ENCAPSULATION		        = "Trunk Encapsulation";
	private static final String TRUNK_NATIVE_VLAN				= "Trunk Native VLAN";
	private static final String TRUNK_ALLOWED_VLAN_LIST			= "Trunk Allowed VLAN List";
	private static final String TRUNK_PRUNING_VLAN_LIST        	= "Trunk Pruning VLAN List";
	private static final String ACCESS_VLAN        				= "Access VLAN";
	private static final String VLAN_MAPPING_ENABLED       		= "VLAN Mapping Enabled";
	private static final String VLAN_MAPPING     				= "VLAN Mapping";
	/**
	 * Boolean setters store these strings, while the XML still declares those attributes with
	 * DataType Boolean.
	 */
	private static final String YES	     						= "yes";
	private static final String NO	     						= "no";

	
	/**
	 * The port name lives in the object name, which makeResponseXML writes out as the first
	 * attribute.
	 */
	public void setEthernetPortName(String ethernetPortName) {
		this.setName(ethernetPortName);
	}
	
	public void setDescription(String description) {
		this.setAttribute(DESCRIPTION, description);
	}
	
	public void setPortSpeed(String portSpeed) {
		this.setAttribute(PORT_SPEED, portSpeed);
	}

	public void setDuplexMode(String duplexMode) {
		this.setAttribute(DUPLEX_MODE, duplexMode);
	}

	public void setFlowcontrolSend(String flowcontrolSend) {
		this.setAttribute(FLOWCONTROL_SEND, flowcontrolSend);
	}

	public void setFlowcontrolReceive(String flowcontrolReceive) {
		this.setAttribute(FLOWCONTROL_RECEIVE, flowcontrolReceive);
	}
	
	/**
	 * Stored as text; the Integer type appears only in the DataType label that makeResponseXML
	 * emits.
	 */
	public void setMtu(Integer mtu) {
		this.setAttribute(MTU, mtu.toString());
	}
	
	public void setLayer2SwitchingEnabled(Boolean layer2SwitchingEnabled) {
		// Unboxing maps true to "yes" and false to "no".
		this.setAttribute(LAYER_2_SWITCHING_ENABLED, (layer2SwitchingEnabled ? YES : NO));
	}
	
	public void setSwitchingPortMode(String switchingPortMode) {
		this.setAttribute(SWITCHING_PORT_MODE, switchingPortMode);
	}

	public void setTrunkEncapsulation(String trunkEncapsulation) {
		this.setAttribute(TRUNK_ENCAPSULATION, trunkEncapsulation);		
	}
	
	public void setTrunkNativeVlan(Integer trunkNativeVlan) {
		this.setAttribute(TRUNK_NATIVE_VLAN, trunkNativeVlan.toString());		
	}
	
	public void setTrunkAllowedVlanList(String trunkAllowedVlanList) {
		this.setAttribute(TRUNK_ALLOWED_VLAN_LIST, trunkAllowedVlanList);		
	}
	
	public void setTrunkPruningVlanList(String trunkPruningVlanList) {
		this.setAttribute(TRUNK_PRUNING_VLAN_LIST, trunkPruningVlanList);		
	}
	
	public void setAccessVlan(Integer accessVlan) {
		this.setAttribute(ACCESS_VLAN, accessVlan.toString());		
	}
	
	public void setVlanMappingEnabled(Boolean vlanMappingEnabled) {
		this.setAttribute(VLAN_MAPPING_ENABLED, (vlanMappingEnabled ? YES : NO));		
	}
	
	public void setVlanMapping(String vlanMapping) {
		this.setAttribute(VLAN_MAPPING, vlanMapping);		
	}
	
	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', "group");
		xml.addElement("groupNm", ETHERNET_PORT_CONFIG);
		
		xml.addElement('O', "attributeList");
		
		xml.addElement('O', "attribute");
		xml.addElement("attributeName", ETHERNET_PORT_NAME);
		xml.addElement("attributeValue", this.getName());
		xml.addElement("DataType", "String");
		xml.addElement('C', "attribute");

		addAttribute(DESCRIPTION, 	"String", xml);
		addAttribute(PORT_SPEED, 	"String", xml);
		addAttribute(DUPLEX_MODE, 	"String", xml);
		addAttribute(FLOWCONTROL_SEND, 	"String", xml);
		addAttribute(FLOWCONTROL_RECEIVE,   "String", xml);
		addAttribute(MTU,			"Integer", xml);
		addAttribute(LAYER_2_SWITCHING_ENABLED,  "Boolean", xml);
		addAttribute(SWITCHING_PORT_MODE, 	"String", xml);
		addAttribute(TRUNK_ENCAPSULATION, 	"String", xml);
		addAttribute(TRUNK_NATIVE_VLAN, 	"Integer", xml);
		addAttribute(TRUNK_ALLOWED_VLAN_LIST,   "String", xml);
		addAttribute(TRUNK_PRUNING_VLAN_LIST, 	"String", xml);
		addAttribute(ACCESS_VLAN, 			"Integer", xml);
		addAttribute(VLAN_MAPPING_ENABLED, 	"Boolean", xml);
		addAttribute(VLAN_MAPPING, "String", xml);

		xml.addElement('C', "attributeList");
		xml.addElement('C', "group");
	}
	
	/**
	 * Writes one attribute element whose DataType is the label passed by the caller, not derived
	 * from the stored value.
	 */
	private void addAttribute(String name, String dataType, XMLString xml) {
		xml.addElement('O', "attribute");
		xml.addElement("attributeName", name);
		xml.addElement("attributeValue", getAttribute(name, true));
		xml.addElement("DataType", dataType);
		xml.addElement('C', "attribute");		
	}

	public EthernetPortConfig(String name) {
		super(name);
	}

	public EthernetPortConfig(CommonObject copy) {
		super(copy);
	}

	@Override
	public String getDefaultChildTypeForDescendent(String aType) {
		return null;
	}

	@Override
	public String getType() {
		return "EthernetPortConfig";
	}

	@Override
	public void populateDefaultValue(CommonObject topOfHierarchy) {
	}

	/**
	 * Port configs are leaves, so no child type is accepted, and getMaxChildCount returns 0 for
	 * every type.
	 */
	@Override
	public boolean canAddChild(CommonObject obj) {
		return false;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String aChildName, String aChildType) {
		return null;
	}

	@Override
	public int getMaxChildCount(String aType) {
		return 0;
	}

	@Override
	public boolean validDescendent(CommonObject desc) {
		return false;
	}
}
