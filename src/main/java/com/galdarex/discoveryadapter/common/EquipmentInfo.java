package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Maps each element name under /Galdarex/EquipmentInfo to a list of entries. Each entry is a
 * Properties object with Name, Value (the first child's value) and Attributes.
 */
public class EquipmentInfo
{
	private static Logger logger = Logger.getLogger(EquipmentInfo.class.getName());

    private Hashtable refs = new Hashtable();

	public EquipmentInfo(XPathHelper file) throws DiscoveryException
	{
		String eqpInfoFile = "";

		// Allow the equipment information to be stored in a different
		//  package-configuration file for access convenience.

		try
		{
			eqpInfoFile = file.getNodeValue("/Galdarex/Application/EquipmentInfoFile");

            if( eqpInfoFile != null && eqpInfoFile.trim().length() != 0 )
            {
            	// When a separate file is named, entries are read only from that file, not from
            	// the main configuration.
            	file = new XPathHelper(eqpInfoFile);
			}
		}
		catch(Exception e)
		{
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0016", eqpInfoFile, "["+e+"]");
		}

		try
		{

		    ArrayList array = file.getNodeList("/Galdarex/EquipmentInfo/*");
			for(int i = 0; i < array.size(); i++)
			{
			    Node n = (Node)array.get(i);
			    String eqptInfo = n.getNodeName();
			    logger.debug("eqptInfo =  "+eqptInfo+".");

				ArrayList ref = getReferenceTable(eqptInfo);
				ArrayList refArray = file.getNodeList("/Galdarex/EquipmentInfo/"+eqptInfo+"/*");

				for(int j = 0; j < refArray.size(); j++)
				{
					Node refNode = (Node) refArray.get(j);
					logger.debug("refNode nodeName =  "+refNode.getNodeName()+".");

					NamedNodeMap attrs = refNode.getAttributes();
					Properties tmp = new Properties();
					tmp.put("Name", refNode.getNodeName());

					Node firstChildNode = refNode.getFirstChild();
					// An entry with no child node is skipped with a debug message, not treated as
					// an error.
					if (firstChildNode == null)
					{
						logger.debug("Invalid Equipment Info definition found ["+refNode.getNodeName() + "]. Expecting a 'Value' child Node.");
					}
					else
					{
						tmp.put("Value", refNode.getFirstChild().getNodeValue());
						tmp.put("Attributes", attrs);

						ref.add(tmp);
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0017", e.getMessage());
		}
	}

	private ArrayList getReferenceTable(String attr)
	{
		ArrayList ref = (ArrayList) refs.get(attr);

		if(ref == null)
		{
			ref = new ArrayList();
			refs.put(attr, ref);
		}

		return ref;
	}

    public boolean hasEntry( String equipmentInfoName )
    {
    	return getEquipmentInfoEntry(equipmentInfoName) != null;
    }
    public ArrayList getEquipmentInfoEntry( String equipmentInfoName )
    {
    	// Stored names that begin with a digit carry a leading underscore, so lookups add one too.
    	// The name must not be empty.
    	if(Character.isDigit(equipmentInfoName.charAt(0)))
		{
			// if the first characeter of the name is a number, prepend it with an underscore.
			equipmentInfoName = "_"+equipmentInfoName;
		}

		return (ArrayList)refs.get(equipmentInfoName);
    }

    /**
     * With matchNodeName set, the text must equal an entry's name. Otherwise each entry's Value is
     * a regular expression that must match the whole text. The first match wins; null means no
     * table or no match.
     */
    public Properties findEntry( String equipmentInfoName, String textToMatch, boolean matchNodeName ) throws DiscoveryException
    {
    	ArrayList refTable = getEquipmentInfoEntry(equipmentInfoName);
    	if(refTable == null)
    	{
			return null;
		}

		for(int i = 0; i < refTable.size(); i++)
		{
			Properties tmp = (Properties) refTable.get(i);
			String infoEntryNodeName = (String) tmp.get("Name");
			String infoEntryNodeValue = (String) tmp.get("Value");
			if(matchNodeName)
			{
				// After the first pass the text starts with "_", so the prefix is added only once.
				if(Character.isDigit(textToMatch.charAt(0)))
				{
					// if the first characeter of the name is a number, prepend it with an underscore.
					textToMatch = "_"+textToMatch;
				}

				if( textToMatch.equals(infoEntryNodeName) )
				{
					return tmp;
				}
			}
			else
			{
				if( textToMatch.matches(infoEntryNodeValue) )
				{
					return tmp;
				}
			}
		}

		return null;
    }

    /** lookupAttributeValueByInfoEntryNodeName - find the value of the named attribute in the
     *  EquipmentInfo entry node.
     */
    public String lookupAttributeValueByInfoEntryNodeName( String equipmentInfoName, String equipmentInfoNodeEntry, String attribute ) throws DiscoveryException
    {
    	String value = "";
		Properties ret = findEntry(equipmentInfoName, equipmentInfoNodeEntry, true);
		if(ret == null)
		{
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0018", equipmentInfoNodeEntry, equipmentInfoName);
		}
		// A missing entry raises DSCOM.0018; a missing attribute raises DSCOM.0019.
		value = lookupAttributeValue(ret, attribute);
		if(value == null)
		{
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0019", attribute, equipmentInfoNodeEntry, equipmentInfoName);
		}

		return value;
	}

    /** lookupAttributeValue - returns the attribute value of a node from a list of properties that have a 'Attributes' key.
     */
    public String lookupAttributeValue( Properties attrs, String attrName )
    {
    	String value = null;
    	NamedNodeMap attr = (NamedNodeMap) attrs.get("Attributes");

		Node attrNode = null;
		if(attr != null && (attrNode = attr.getNamedItem(attrName)) != null )
		{
			value = attrNode.getNodeValue();
		}

		return value;
	}
}
