/*
 * Holds a switch's spanning-tree settings as named string attributes on a CommonObject and writes
 * them out as one "Spanning Tree Config" group of attribute entries in a response XML. Each setter
 * stores its value under a label constant, turning Integer arguments into decimal text.
 * makeResponseXML reads the same labels back in a fixed order and tags each one with a data type.
 * The MST name is kept in the object's own name rather than as an attribute, and the child-related
 * overrides make the object accept no children.
 */
package com.galdarex.discoveryadapter.common.metroethernet;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import org.apache.log4j.Logger;

public class SpanningTreeConfig extends CommonObject
{
    private static Logger logger = Logger.getLogger(SpanningTreeConfig.class);

    /**
     * Each label constant is both the attribute key used by a setter and the attributeName text
     * written to the XML, so renaming one changes storage and output together.
     */
    private static final String SPANNING_TREE_MODE = "Spanning Tree Mode";
    /**
     * These are the values the mode shortcuts below store; setSpanningTreeMode itself accepts any
     * string.
     */
    private static final String SPANNING_TREE_MODE_PVST = "pvst";
    private static final String SPANNING_TREE_MODE_MST = "mst";
    private static final String SPANNING_TREE_MODE_RAPID_PVST = "rapid-pvst";
    /**
     * This constant is used only as the XML label; the MST name value itself lives in the object's
     * name through setMstName.
     */
    private static final String MST_NAME = "MST Name";
    private static final String MST_REVISION_NUMBER = "MST Revision Number";
    private static final String MST_INSTANCE_MAPPING = "MST Instance Mapping";
    private static final String MST_FORWARDING_DELAY_TIME = "MST Forwarding Delay Time";
    private static final String MST_HELLO_TIME = "MST Hello Time";
    private static final String MST_MAXIMUM_AGE_TIME = "MST Maximum Age Time";
    private static final String MST_MAXIMUM_HOPS = "MST Maximum Hops";

    public void setSpanningTreeMode(String spanningTreeMode)
    {
        setAttribute(SPANNING_TREE_MODE, spanningTreeMode);
    }

    public void setSpanningTreeModePvst()
    {
        setSpanningTreeMode(SPANNING_TREE_MODE_PVST);
    }

    public void setSpanningTreeModeMst()
    {
        setSpanningTreeMode(SPANNING_TREE_MODE_MST);
    }

    public void setSpanningTreeModeRapidPvst()
    {
        setSpanningTreeMode(SPANNING_TREE_MODE_RAPID_PVST);
    }

    /**
     * Routes the value through setName, so makeResponseXML reports it from getName() under the MST
     * Name label.
     */
    public void setMstName(String mstName)
    {
        setName(mstName);
    }

    /**
     * Stores the number as decimal text, so 7 becomes "7"; a null argument throws
     * NullPointerException from toString, as in every Integer setter here.
     */
    public void setMstRevisionNumber(Integer mstRevisionNumber)
    {
        setAttribute(MST_REVISION_NUMBER, mstRevisionNumber.toString());
    }

    public void setMstInstanceMapping(String mstInstanceMapping)
    {
        setAttribute(MST_INSTANCE_MAPPING, mstInstanceMapping);
    }

    public void setMstForwardingDelayTime(Integer mstForwardingDelayTime)
    {
        setAttribute(MST_FORWARDING_DELAY_TIME, mstForwardingDelayTime.toString());
    }

    public void setMstHelloTime(Integer mstHelloTime)
    {
        setAttribute(MST_HELLO_TIME, mstHelloTime.toString());
    }

    public void setMstMaximumAgeTime(Integer mstMaximumAgeTime)
    {
        setAttribute(MST_MAXIMUM_AGE_TIME, mstMaximumAgeTime.toString());
    }

    public void setMstMaximumHops(Integer mstMaximumHops)
    {
        setAttribute(MST_MAXIMUM_HOPS, mstMaximumHops.toString());
    }

    @Override
    public void makeResponseXML(Request req, XMLString xml)
    {
        // Emits eight attribute entries in a fixed order inside group and attributeList; every 'O'
        // call is paired with a 'C' call of the same tag, so a new field needs a full open/close
        // block placed before the attributeList close.
        xml.addElement('O', "group");
        xml.addElement("groupNm", "Spanning Tree Config");

        xml.addElement('O', "attributeList");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", SPANNING_TREE_MODE);
        xml.addElement("attributeValue", getAttribute(SPANNING_TREE_MODE, true));
        // Values are stored as strings either way; the DataType text is what tells the XML reader
        // that an entry is numeric ("Integer") or text ("String").
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_NAME);
        xml.addElement("attributeValue", getName());
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_REVISION_NUMBER);
        xml.addElement("attributeValue", getAttribute(MST_REVISION_NUMBER));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_INSTANCE_MAPPING);
        xml.addElement("attributeValue", getAttribute(MST_INSTANCE_MAPPING, true));
        xml.addElement("DataType", "String");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_FORWARDING_DELAY_TIME);
        xml.addElement("attributeValue", getAttribute(MST_FORWARDING_DELAY_TIME, true));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_HELLO_TIME);
        xml.addElement("attributeValue", getAttribute(MST_HELLO_TIME, true));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_MAXIMUM_AGE_TIME);
        xml.addElement("attributeValue", getAttribute(MST_MAXIMUM_AGE_TIME, true));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        xml.addElement('O', "attribute");
        xml.addElement("attributeName", MST_MAXIMUM_HOPS);
        xml.addElement("attributeValue", getAttribute(MST_MAXIMUM_HOPS, true));
        xml.addElement("DataType", "Integer");
        xml.addElement('C', "attribute");

        // Closing runs in reverse order of opening: attributeList first, then group.
        xml.addElement('C', "attributeList");
        xml.addElement('C', "group");
    }

    /**
     * The name given here is what the MST Name entry reports unless setMstName is called later.
     */
    public SpanningTreeConfig(String name)
    {
        super(name);
    }

    /**
     * Spanning-tree values live in the inherited attributes and name, so this class has no fields
     * of its own to copy.
     */
    public SpanningTreeConfig(CommonObject copy)
    {
        super(copy);
    }

    /**
     * The overrides from here down make the object a leaf: it refuses every child, allows zero
     * children of any type and creates no default child or descendant.
     */
    @Override
    public String getDefaultChildTypeForDescendent(String descendentType)
    {
        return null;
    }

    @Override
    public String getType()
    {
        // Returns the same type string for every instance, whatever its name.
        return "SpanningTreeConfig";
    }

    /**
     * Nothing is taken from the parent; attributes get values only through the setters.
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
}
