/*
 * Models one VLAN as a CommonObject whose ID, MTU and shutdown flag are stored as string
 * attributes and whose VLAN name is the object's own name. makeResponseXML writes these four
 * values as a "VLAN" group of attribute entries, and the remaining overrides make the object
 * accept no children.
 */
package com.galdarex.discoveryadapter.common.metroethernet;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import org.apache.log4j.Logger;

public class VLAN extends CommonObject
{
    private static Logger logger = Logger.getLogger(VLAN.class);

    public VLAN(String name)
    {
        super(name);
    }

    public VLAN(CommonObject copy)
    {
        super(copy);
    }

    /**
     * Stores the number as decimal text, so VLAN 100 becomes "100"; a null argument throws
     * NullPointerException, and setMtu works the same way.
     */
    public void setVlanID(Integer vlanID)
    {
        setAttribute("VLAN Id", vlanID.toString());
    }

    public void setMtu(Integer mtu)
    {
        setAttribute("MTU", mtu.toString());
    }

    public void setVlanName(String vlanName)
    {
        setName(vlanName);
    }

    /**
     * Maps true to "yes" and false to "no"; a null Boolean throws NullPointerException when
     * unboxed, before anything is stored.
     */
    public void setShutdown(Boolean shutdown)
    {
        setAttribute("Shutdown", shutdown ? "yes" : "no");
    }

    @Override
    public void makeResponseXML(Request req, XMLString xml)
    {
        // The labels in this method repeat the setters' keys as literal strings rather than shared
        // constants, so both places must change together.
        xml.addElement('O', "group");
        xml.addElement("groupNm", "VLAN");

        xml.addElement('O', "attributeList");
        xml.addElement('O', "attribute");
        xml.addElement("attributeName", "VLAN Id");
        xml.addElement("attributeValue", getAttribute("VLAN Id"));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", "MTU");
        xml.addElement("attributeValue", getAttribute("MTU"));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        // "VLAN Name" is only an output label; the value comes from getName(), set by the
        // constructor or by setVlanName.
        xml.addElement("attributeName", "VLAN Name");
        xml.addElement("attributeValue", this.getName());
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", "Shutdown");
        xml.addElement("attributeValue", getAttribute("Shutdown", true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('C', "attributeList");
        xml.addElement('C', "group");
    }

    /**
     * These overrides keep the VLAN a leaf: no child is accepted, the child limit is zero for any
     * type, and no default child is created.
     */
    @Override
    public String getDefaultChildTypeForDescendent(String descendentType)
    {
        return null;
    }

    @Override
    public String getType()
    {
        return "VLAN";
    }

    @Override
    public void populateDefaultValue(CommonObject parent)
    {
    }

    @Override
    public boolean canAddChild(CommonObject child)
    {
        return false;
    }

    @Override
    public CommonObject createDefaultChildForDescendent(String name, String descendentType)
    {
        return null;
    }
    
    @Override
    public int getMaxChildCount(String type)
    {
        return 0;
    }

    @Override
    public boolean validDescendent(CommonObject child)
    {
        return false;
    }
}
