/*
 * Builds XML text in a StringBuilder and parses it into a DOM. Callers append tags and escaped
 * values with addElement and addString, then call parse to turn the text into a Document. toString
 * serializes that Document with two-space indentation, so text added after the last parse does not
 * appear in its output. The String and InputStream constructors load text and parse it at once.
 * Parse failures are recorded in lastErrorMsg and not thrown, while read and serialization
 * failures also throw RuntimeException.
 */
package com.galdarex.discoveryadapter.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLString {
  /**
   * Selector codes for the char overload of addElement: OPEN writes a start tag and CLOSE an end
   * tag, while any other char writes nothing.
   */
  public static final char OPEN = 'O';
  public static final char CLOSE = 'C';
  private StringBuilder assemblyXml;
  private String lastErrorMsg;
  private Document document;

  public XMLString() {
    assemblyXml = new StringBuilder();
  }
  
  public XMLString(String xmlString) {
    assemblyXml = new StringBuilder(xmlString);
    // The parse result is dropped here, so callers detect malformed input through
    // getLastErrorMessage.
    parse();
  }

  public XMLString(InputStream inputStream) {
    try {
      StringBuffer sb = new StringBuffer();
      Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
      int c;
      // Decodes the stream as UTF-8 one character at a time until read returns -1; the stream is
      // left open for the caller.
      while((c = reader.read()) >= 0) {
        sb.append((char)c);
      }      
      assemblyXml = new StringBuilder(sb);
      parse();    
    } catch (IOException e) {
      lastErrorMsg = "Failed to read from InputStream";
      throw new RuntimeException(lastErrorMsg, e);
    }
  }

  public String getLastErrorMessage() {
    return lastErrorMsg;
  }
  
  public void clearLastErrorMessage() {
    // After clearing, getLastErrorMessage returns an empty string instead of null.
    lastErrorMsg = "";
  }
  
  public boolean parse() {
    // An empty builder counts as success and leaves document unchanged.
    if(assemblyXml.length() == 0) return true;
    
    return parseXML(assemblyXml.toString());
  }
  
  public void addString(String string) {
    // Appended verbatim with no escaping, so the string must already be valid markup or text.
    assemblyXml.append(string);
  }

  public void addElement(char type, String elementName) {
    addElement(type, elementName, null);
  }
  
  public void addElement(char type, String elementName, Map<String,String> attributes) {
    if(elementName == null) return;
    
    switch(type) {
      case OPEN:
        assemblyXml.append("<");
        assemblyXml.append(elementName);
        // Attributes go only on start tags; a CLOSE tag ignores the map.
        assemblyXml.append(concatenateAttributes(attributes));
        assemblyXml.append(">");
        break;
      case CLOSE:
        assemblyXml.append("</");
        assemblyXml.append(elementName);
        assemblyXml.append(">");
        break;
    }
  } 
  
  public void addElement(String elementPath, String elementValue) {
    addElement(elementPath, elementValue, null);
  }
  
  /**
   * Splits the path on '/' and nests one element per segment, putting the value in the innermost
   * one. For example, "a/b" with value "x" and attributes {k=v} gives <a k="v"><b>x</b></a>,
   * because the recursive call passes no attributes. A path with no non-slash segment makes
   * nextToken throw NoSuchElementException.
   */
  public void addElement(String elementPath, String elementValue, Map<String,String> elementAttributes) {
    if(StringUtils.isEmpty(elementPath)) return;
    StringTokenizer tok = new StringTokenizer(elementPath, "/");
    String word = tok.nextToken();
    if(tok.hasMoreTokens()) {
      addElement(OPEN, word, elementAttributes);
      
      addElement(elementPath.substring(word.length()+1), elementValue);
      
      addElement(CLOSE, word, null);      
    } else {
      addSingleElement(word, elementValue, elementAttributes);
    }    
  }
  
  @Override
  public String toString() {
    try {
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      DOMSource source = new DOMSource(document);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(baos);
      transformer.transform(source, result);
      // The transformer writes UTF-8, its default output encoding.
      return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    } catch (TransformerConfigurationException e) {
      lastErrorMsg = "Failed to instantinate Transformer instance";
      // Both failure paths store a message and rethrow, so toString never returns a partial
      // string.
      throw new RuntimeException(lastErrorMsg, e);
    } catch (TransformerException e) {
      lastErrorMsg = "Failed to transform DOM to XML String";
      throw new RuntimeException(lastErrorMsg, e);
    }
  }
  
  private boolean parseXML(String rawXMLString) {
    InputSource is = new InputSource(new StringReader(assemblyXml.toString()));
    try {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // external entities and DTDs are never resolved
      docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      // document is replaced only when parsing succeeds, so a failed parse keeps the previous
      // Document.
      document = docBuilder.parse (is);
      return true;
    } catch (ParserConfigurationException e) {
      // Each failure stores the cause's message and returns false, so the caller must check the
      // result or getLastErrorMessage.
      lastErrorMsg = "Failed to instantinate DocumentBuilder: " + e.getMessage();
      return false;
    } catch (SAXException e) {
      lastErrorMsg = "Parse error during building XML: " + e.getMessage();
      return false;
    } catch (IOException e) {
      lastErrorMsg = "IO error during XML parsing: " + e.getMessage();
      return false;
    }
  }
  
  private void addSingleElement(String elementName, String elementValue, Map<String,String> attributesMap) {
    if(elementName == null) return;      
    assemblyXml.append("<");
    assemblyXml.append(elementName);
    assemblyXml.append(concatenateAttributes(attributesMap));
    // A null or empty value produces a self-closing tag such as <name/>, so the output cannot tell
    // an empty string from null.
    if(StringUtils.isEmpty(elementValue) || elementValue == null) {
      assemblyXml.append("/>");
    } else {
      assemblyXml.append(">");
      // Text content is escaped, so values that contain & or < keep the output well-formed.
      assemblyXml.append(convertValue(elementValue));
      assemblyXml.append("</" + elementName + ">");
    }
  }
  
  /**
   * Escapes the five XML special characters. For example, a<b & 'c' becomes a&lt;b &amp;
   * &apos;c&apos;. Null becomes "".
   */
  private String convertValue(String value) {
    if(value == null) return "";
    StringBuffer ret = new StringBuffer();
    for(int i=0; i<value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': ret.append("&amp;"); break;
        case '<': ret.append("&lt;"); break;
        case '>': ret.append("&gt;"); break;
        case '"': ret.append("&quot;"); break;
        case '\'': ret.append("&apos;"); break;
        default: ret.append(c);
      }
    }    
    return ret.toString();
  }
  
  private String concatenateAttributes(Map<String,String> attributesMap) {
    StringBuilder attributesString = new StringBuilder();
    if(attributesMap != null) {
      for(Map.Entry<String,String> attributeEntry : attributesMap.entrySet()) {
        // Each attribute is written as a leading space, the raw key, an equals sign and the
        // escaped value in double quotes; for example {id=a"b} gives id="a&quot;b". A null map
        // gives "".
        attributesString.append(" ");
        attributesString.append(attributeEntry.getKey());
        attributesString.append("=");
        attributesString.append("\"");
        attributesString.append(convertValue(attributeEntry.getValue()));
        attributesString.append("\"");
      }
    }
    return attributesString.toString();
  }
}
