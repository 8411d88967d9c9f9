/*
 * Models a device configuration container whose children are VLAN, EthernetPortConfig, VTPConfig
 * and SpanningTreeConfig objects, and writes them out under a vendorExtensions element.
 * canAddChild, validDescendent and getMaxChildCount test the same four type names, so supporting
 * another child type means changing all three plus makeResponseXML. Default values and default
 * descendants are not provided.
 */
package com.galdarex.discoveryadapter.common.metroethernet;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import org.apache.log4j.Logger;

public class EquipmentConfiguration extends CommonObject {
    static private Logger logger = Logger.getLogger(EquipmentConfiguration.class);

    public static final String TYPE_NAME = "EquipmentConfiguration";
   
	public EquipmentConfiguration() {
		this(TYPE_NAME);
	}

	public EquipmentConfiguration(String name) {
		super(name);
	}

	public EquipmentConfiguration(CommonObject copy) {
		super(copy);
	}

	@Override
	public String getDefaultChildTypeForDescendent(String aType) {
		return null;
	}

	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
	public void populateDefaultValue(CommonObject topOfHierarchy) {
	}

	@Override
	public boolean canAddChild(CommonObject obj) {
        if("VLAN".equals(obj.getType())) {
            return true;
        } else if ("EthernetPortConfig".equals(obj.getType())) {
			return true;
		} else if ("VTPConfig".equals(obj.getType())) {
			return true;
		} else if ("SpanningTreeConfig".equals(obj.getType())) {
			return true;
		}
		
        return false;
	}

	@Override
	public CommonObject createDefaultChildForDescendent(String aChildName, String aChildType) {
		return null;
	}

	/**
	 * VLANs and port configs are unbounded, VTPConfig and SpanningTreeConfig allow one each, and
	 * every other type gets 0.
	 */
	@Override
	public int getMaxChildCount(String aType) {
        if("VLAN".equals(aType)) {
            return Integer.MAX_VALUE;
        } else if ("EthernetPortConfig".equals(aType)) {
			return Integer.MAX_VALUE;
		} else if ("VTPConfig".equals(aType)) {
			return 1;
		} else if ("SpanningTreeConfig".equals(aType)) {
			return 1;
		}
		
		return 0;
	}

	@Override
	public boolean validDescendent(CommonObject desc) {
        if("VLAN".equals(desc.getType())) {
            return true;
        } else if ("EthernetPortConfig".equals(desc.getType())) {
			return true;
		} else if ("VTPConfig".equals(desc.getType())) {
			return true;
		} else if ("SpanningTreeConfig".equals(desc.getType())) {
			return true;
		}
		
        return false;
	}
	
	/**
	 * Makes one parent call per child type in this fixed order, so all children of a type are
	 * written together inside the single vendorExtensions element.
	 */
	@Override
	public void makeResponseXML(Request request, XMLString xml) {
		xml.addElement('O', "vendorExtensions");
		super.makeResponseXML(request, xml, "VLAN");
		super.makeResponseXML(request, xml, "EthernetPortConfig");
		super.makeResponseXML(request, xml, "VTPConfig");
		super.makeResponseXML(request, xml, "SpanningTreeConfig");
		xml.addElement('C', "vendorExtensions");
	}

}
