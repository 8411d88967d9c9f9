package com.galdarex.discoveryadapter.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xpath.domapi.XPathEvaluatorImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.xpath.XPathEvaluator;
import org.w3c.dom.xpath.XPathNSResolver;
import org.w3c.dom.xpath.XPathResult;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This helper class allows extracting values from the xml non namespace qualified document
 * by providing the (non namespace qualified) xpath declaration.
 * 
 * Current implementation does not support namespaces
 */
public class XPathHelper {
  public static final String CVS_INFO = "$Source: /cvs/resmgmt2/projects/discovery-atk/src/com/galdarex/discoveryadapter/common/XPathHelper.java,v $  $Date: 2015/02/10 19:01:27 $  $Revision: 1.2 $  $Author: jdoe $";  
    
  /**
   * These fields are set by initialize or by the parsing constructors. After the no-argument
   * constructor they stay null until initialize is called, and any lookup before that throws
   * NullPointerException.
   */
  Document doc=null;
  XPathEvaluator evaluator;
  XPathNSResolver resolver;
    
  public XPathHelper() {}

  /**
   * Creates a document builder factory that does not resolve external entities or DTDs.
   */
  private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return docBuilderFactory;
  }

  /**
   * Initialize XPathHelper from the xml string
   * 
   * @param text
   * @throws Exception
   */
  public void initialize(String text) throws Exception {
    DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    // The text is read as characters, so no charset comes between it and the parser.
    doc = docBuilder.parse(new InputSource(new StringReader(text)));
    // Merges adjacent text nodes so that getNodeValue, which reads only the first child, sees an
    // element's whole text.
    doc.getDocumentElement().normalize();   
    evaluator = new XPathEvaluatorImpl( doc );
    resolver = evaluator.createNSResolver( doc );       
  }

  /**
   * Initialize XPathHelper from the xml file or xml string
   * 
   * @param file
   * @throws Exception
   */
  public XPathHelper( String file ) throws Exception {
    DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    try {
      doc = docBuilder.parse (new File(file));
    } catch( FileNotFoundException e ) {
      try {
        InputSource is = new InputSource( new StringReader(file));
        doc = docBuilder.parse (is);
      } catch( Exception e1 ) { 
        // If parsing the argument as text also fails, the original FileNotFoundException is thrown
        // and the text-parse error is dropped.
        throw e;
      }
    }
    doc.getDocumentElement().normalize();   
    evaluator = new XPathEvaluatorImpl( doc );
    resolver = evaluator.createNSResolver( doc );          
  }
  
  /**
   * Initialize XPathHelper from the InputStream
   * 
   * @param in
   * @throws Exception
   */
  public XPathHelper( InputStream in ) throws Exception {
    DocumentBuilderFactory docBuilderFactory = newDocumentBuilderFactory();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    doc = docBuilder.parse(in);
    doc.getDocumentElement().normalize();
    evaluator = new XPathEvaluatorImpl( doc );
    resolver = evaluator.createNSResolver( doc );
  }
  
  /**
   * Private helper function to evaluate xpath
   * 
   * @param xpath
   * @return
   * @throws SAXException
   */
  private ArrayList<Node> processXPath( String xpath ) throws SAXException {
    // The ordered iterator yields matches in document order, and no match yields an empty list.
    // All nodes are collected before returning, so callers can change the document afterwards
    // without breaking the iterator.
    XPathResult result = (XPathResult)evaluator.evaluate(xpath, doc, resolver, XPathResult.ORDERED_NODE_ITERATOR_TYPE, null);  

    ArrayList<Node> a = new ArrayList<Node>();
    Node node;
    
    while((node = result.iterateNext()) != null) {
      a.add(node);
    }
    
    return a;    
  }

  /**
   * Returns the attribute value of the node at an xpath. If the xpath points to
   * the element that has more than one node, only attribute from the first node
   * will be returned.
   * 
   * @param xpath
   * @param attr
   * @return Attribute value or empty string if attribute was not found.
   * @throws SAXException
   */
  public String getNodeAttribute( String xpath, String attr ) throws SAXException {
    return getNodeAttribute(xpath, attr, "");
  }
  
  /**
   * See comment to the two parameter signature. Parameter "defaultValue"
   * allows to instruct method to return back this value instead of empty string
   * if attribute was not found.
   * 
   * @param xpath
   * @param attr
   * @param defaultValue
   * @return Attribute value or default one if attribute was not found.
   * @throws SAXException
   */
  public String getNodeAttribute( String xpath, String attr, String defaultValue ) throws SAXException {
    
    ArrayList<Node> a = processXPath(xpath);
    
    if(a.size() == 0) return defaultValue;
    
    Node n = a.get(0);
    String value = defaultValue;
    
    // getAttributes returns null for non-element nodes, so the xpath must select an element or
    // this line throws NullPointerException.
    NamedNodeMap attrs=n.getAttributes();
    if (attrs.getLength() != 0)
    {
      for (int i=0; i < attrs.getLength(); i++)
      {
        Node attrNode=attrs.item(i);
        String attrName=attrNode.getNodeName();
        // Names are compared by qualified node name, so a prefixed attribute must be asked for
        // with its prefix.
        if (attrName.equals(attr)) {
          value = attrNode.getNodeValue();
          break;
        }
      }
    }
    return value;
  }

  /**
   * Returns a list of nodes at an xpath specifeid.
   * 
   * @param xpath
   * @return
   * @throws SAXException
   */
  public ArrayList<Node> getNodeList( String xpath ) throws SAXException {
    return processXPath(xpath);  
  }

  /**
   * Gets a value of the node at an xpath. If the xpath points to
   * the element that has more than one node, only the value of the first node
   * will be returned.
   * 
   * @param xpath
   * @return
   * @throws SAXException
   */
  public String getNodeValue( String xpath ) throws SAXException {
    return getNodeValue( xpath, "" );
  }

  /**
   * See comment to the one parameter signature. Parameter "defaultValue"
   * allows to instruct method to return back this value instead of empty string
   * if no node was found.
   * 
   * @param xpath
   * @param defaultValue
   * @return
   * @throws SAXException
   */
  public String getNodeValue( String xpath, String defaultValue ) throws SAXException {
    
    ArrayList<Node> a = processXPath(xpath);
    
    if(a.size() == 0) return defaultValue;
    
    Node n = a.get(0);
    // When a node matched, the fallback is "", not defaultValue. Other node types, such as a
    // selected text node, also return "".
    String value = "";
    
    switch(n.getNodeType()) {
      case Node.ELEMENT_NODE:
        // Only the first child is read. For <a>x</a> this gives "x", but if the first child is an
        // element, as in <a><b/>x</a>, it gives null.
        Node c = n.getFirstChild();
        if(c != null)
          value = c.getNodeValue();
        break;
      case Node.ATTRIBUTE_NODE:
        value = n.getNodeValue();
    }
    
    return value;
  }

  /**
   * Returns the attribute value of the node specified as parameter. Node can be
   * selected using one of the xpath methods.
   * 
   * @param node
   * @param attr
   * @return Attribute value or empty string if attribute was not found.
   * @throws DOMException
   */
  public String getNodeAttribute(Node node, String attr) throws DOMException {
    return getNodeAttribute(node, attr, "");
  }

  /**
   * See comment to the same method with two parameters for the details.
   * 
   * @param node
   * @param attr
   * @param defaultValue
   * @return
   * @throws DOMException
   */
  public String getNodeAttribute(Node node, String attr, String defaultValue) throws DOMException {
    
    // node must be an element, because getAttributes returns null for other node types.
    String value = defaultValue;
    NamedNodeMap attrs=node.getAttributes();
    
    for (int i=0; i < attrs.getLength(); i++)
    {
      Node attrNode=attrs.item(i);
      String attrName=attrNode.getNodeName();
      if (attrName.equals(attr)) {
        value = attrNode.getNodeValue();
        break;
      }
    }
    return value;    
  }
}
