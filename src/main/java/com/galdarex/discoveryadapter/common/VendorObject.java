/*
 * Represents a leaf object that carries a ready-made XML fragment of vendor data. Every
 * child-related method refuses children or returns null or zero. makeResponseXML wraps the
 * fragment in voList and VendorObject elements, along with the name parts read from the Request.
 */
package com.galdarex.discoveryadapter.common;

import org.apache.commons.lang.StringUtils;

public class VendorObject extends CommonObject 
{
  public static final String TYPE_NAME = "VendorObject";
  private String vendorXmlString;

  public VendorObject(String name)
  {
    super(name);
  }

  public VendorObject(CommonObject copy)
  {
    super(copy);
  }
  
  /**
   * The fragment is later appended verbatim and unescaped, so it must already be well-formed XML
   * for the response to parse.
   */
  public void setVendorXmlString(String vendorXmlString) {
    this.vendorXmlString = vendorXmlString;
  }

  public String getType()
  {
    return TYPE_NAME;
  }

  public boolean canAddChild(CommonObject child)
  {
    return false;
  }

  public boolean validDescendent(CommonObject child)
  {
    return false;
  }

  public CommonObject createDefaultChildForDescendent(String name, String descendentType)
  {
    return null;
  }

  public int getMaxChildCount(String childType)
  {
    return 0;
  }

  public String getDefaultChildTypeForDescendent(String descendentType)
  {
    return null;
  }

  public void populateDefaultValue(CommonObject parentObject)
  {
    return;
  }

  public void makeResponseXML(Request req, XMLString xml)
  {
    xml.addElement(xml.OPEN, "voList");
    xml.addElement(xml.OPEN, TYPE_NAME);
    xml.addElement(xml.OPEN, "name");
    // Each name part is escaped by XMLString, and a null or empty part becomes a self-closing
    // element.
    xml.addElement("mdNm", req.getMdNm());
    xml.addElement("meNm", req.getMeNm());
    xml.addElement("aidNm", req.getAidNm());
    xml.addElement("propNm", req.getPropNm());
    xml.addElement(xml.CLOSE, "name");
    xml.addElement("vendorObjectType", TYPE_NAME);
    xml.addElement(xml.OPEN, "vendorExtensions");
    // exportToXML is inherited; when it is false, vendorExtensions is written with no content.
    // When it is true, a null or empty fragment is replaced by a placeholder XML comment.
    if (exportToXML) {
      if (StringUtils.isEmpty(vendorXmlString)) {
        xml.addString("<!-- *** No Vendor specific data set! *** -->");
      } else {
        xml.addString(vendorXmlString);
      }
    }
    xml.addElement(xml.CLOSE, "vendorExtensions");
    xml.addElement(xml.CLOSE, TYPE_NAME);
    xml.addElement(xml.CLOSE, "voList");
  }
}
