/*
 * Keeps VTP settings (mode, domain name, pruning and version 2 flags, password) as string
 * attributes on a CommonObject and writes them as a "VTP Config" group of attribute entries in a
 * response XML. Each setter stores its value under the same label constant that makeResponseXML
 * later reads and prints, and Boolean flags are turned into "yes" or "no". Every child-related
 * override refuses children, so the object is a leaf.
 */
package com.galdarex.discoveryadapter.common.metroethernet;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import org.apache.log4j.Logger;

public class VTPConfig extends CommonObject
{
    private static Logger logger = Logger.getLogger(VTPConfig.class);

    /**
     * Each constant is both the attribute key used by the setters and the attributeName printed in
     * the XML.
     */
    private static final String VTP_MODE = "VTP Mode";
    private static final String DOMAIN_NAME = "Domain Name";
    private static final String PRUNING_ENABLED = "Pruning Enabled";
    private static final String VERSION2_ENABLED = "Version 2 Enabled";
    private static final String PASSWORD = "Password";
    /**
     * This is the text stored for Boolean flags, so the XML carries "yes" or "no" rather than
     * "true" or "false".
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * With no argument, the object is named "VTPConfig".
     */
    public VTPConfig()
    {
        this("VTPConfig");
    }

    public VTPConfig(String name)
    {
        super(name);
    }

    public VTPConfig(CommonObject copy)
    {
        super(copy);
    }

    /**
     * The overrides from here to validDescendent keep the object childless: they give no default
     * child type, accept no child, allow zero of any type and create nothing.
     */
    @Override
    public String getDefaultChildTypeForDescendent(String descendentType)
    {
        return null;
    }

    @Override
    public String getType()
    {
        return "VTPConfig";
    }

    /**
     * Nothing is taken from the parent; attributes get values only through the setters below.
     */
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

    /**
     * Accepts any string; the three shortcuts below store "server", "client" or "transparent".
     */
    public void setVtpMode(String vtpMode)
    {
        setAttribute(VTP_MODE, vtpMode);
    }

    public void setVtpModeServer()
    {
        setVtpMode("server");
    }

    public void setVtpModeClient()
    {
        setVtpMode("client");
    }

    public void setVtpModeTransparent()
    {
        setVtpMode("transparent");
    }

    public void setDomainName(String domainName)
    {
        setAttribute(DOMAIN_NAME, domainName);
    }

    /**
     * A null Boolean throws NullPointerException on unboxing before anything is stored;
     * setVersion2Enabled behaves the same.
     */
    public void setPruningEnabled(Boolean pruningEnabled)
    {
        setAttribute(PRUNING_ENABLED, pruningEnabled ? YES : NO);
    }

    public void setVersion2Enabled(Boolean version2Enabled)
    {
        setAttribute(VERSION2_ENABLED, version2Enabled ? YES : NO);
    }

    public void setPassword(String password)
    {
        setAttribute(PASSWORD, password);
    }

    @Override
    public void makeResponseXML(Request req, XMLString xml)
    {
        // Writes five entries in a fixed order, all typed String, including the yes/no flags; each
        // opened tag is closed with the same name, innermost first.
        xml.addElement('O', "group");
        xml.addElement("groupNm", "VTP Config");
        xml.addElement('O', "attributeList");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", VTP_MODE);
        xml.addElement("attributeValue", getAttribute(VTP_MODE, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", DOMAIN_NAME);
        xml.addElement("attributeValue", getAttribute(DOMAIN_NAME, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", PRUNING_ENABLED);
        xml.addElement("attributeValue", getAttribute(PRUNING_ENABLED, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", VERSION2_ENABLED);
        xml.addElement("attributeValue", getAttribute(VERSION2_ENABLED, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", PASSWORD);
        xml.addElement("attributeValue", getAttribute(PASSWORD, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('C', "attributeList");
        xml.addElement('C', "group");
    }
}
