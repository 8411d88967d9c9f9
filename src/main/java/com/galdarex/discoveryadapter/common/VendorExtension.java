/*
 * Holds a named group of string name/value pairs and writes them out as XML. Callers add pairs
 * with addVendorExtension and read one back with getAttributeValue. makeResponseXML then writes a
 * group element into the given XMLString, with a groupNm child and one attribute element per pair.
 */
package com.galdarex.discoveryadapter.common;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.log4j.Logger;

public class VendorExtension
{
  private static Logger logger = Logger.getLogger(CommonObject.class.getName());
  private static String className = "VendorExtension";
  private String groupName="";
  /**
   * Hashtable throws NullPointerException on a null name or value, and it does not keep insertion
   * order, so the XML lists pairs in an unspecified order.
   */
  private Hashtable attributes = new Hashtable();

  public VendorExtension(String groupName)
  {
    this.groupName=groupName;
  }
  
  public String geGroupName()
  {
    return groupName;
  }

  public void addVendorExtension(String name,String value)
  {
    attributes.put(name,value);
  }
  
  public String getAttributeValue(String attrName)
  {
    String attributeValue = null;
    try {
      // A name that was never added yields null, not an empty string.
      attributeValue = (String)attributes.get(attrName);
    } catch (NoSuchElementException NoSuchElementExp) {
      attributeValue = "";
    }
    return attributeValue;
  }

  public void makeResponseXML(Request req, XMLString xml)
  {
    xml.addElement(xml.OPEN, "group");
    xml.addElement("groupNm",groupName);
    xml.addElement(xml.OPEN, "attributeList");
    Set set = attributes.entrySet();
    // Get an iterator
    Iterator i = set.iterator();

    // Write each attribute as an XML element
    while(i.hasNext())
    {
      Map.Entry m = (Map.Entry)i.next();
      String name = (String) m.getKey();
      String value = (String) m.getValue();
      xml.addElement(xml.OPEN, "attribute");
      // The name and value are written as escaped element text; an empty value becomes
      // <attributeValue/>.
      xml.addElement("attributeName",name);
      xml.addElement("attributeValue",value);
      xml.addElement(xml.CLOSE, "attribute");
    }
    xml.addElement(xml.CLOSE, "attributeList");
    xml.addElement(xml.CLOSE, "group");
  }
}
