/*
 * Collects path objects for one path resource and writes them into a vendor-object XML response.
 * Fluent setters store status, end and resource details. addPathMo creates each LTEPathMO with
 * this object as its parent and appends it to moList. makeResponseXML wraps every collected object
 * in a fixed envelope whose name block is taken from the Request.
 */
package com.galdarex.discoveryadapter.technology.lte;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.CommonObjectNoChild;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LTES1X2Path extends CommonObjectNoChild {

    /**
     * Serves both as this object's name, passed to the superclass, and as the vendorObjectType
     * value in the response.
     */
    public static final String TYPE_NAME = "LTE_S1_X2_Paths";

    @Override
    public String getType() {
        return TYPE_NAME;
    }

    private String status, aEnd, zEnd, resourceName, resourceDefName;

    private ArrayList<LTEPathMO> moList = new ArrayList<LTEPathMO>();

    public LTES1X2Path() {
        super(TYPE_NAME);
    }

    public String getStatus() { return status; }

    public String getAEnd() { return aEnd; }

    public String getZEnd() { return zEnd; }

    public String getResourceName() { return resourceName; }

    public String getResourceDefName() { return resourceDefName; }

    /**
     * Each setter returns this so that calls can be chained on one object.
     */
    public LTES1X2Path setStatus(String status) {
        this.status = status;
        return this;
    }

    public LTES1X2Path setAEnd(String aEnd) {
        this.aEnd = aEnd;
        return this;
    }

    public LTES1X2Path setZEnd(String zEnd) {
        this.zEnd = zEnd;
        return this;
    }

    public LTES1X2Path setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public LTES1X2Path setResourceDefName(String resourceDefName) {
        this.resourceDefName = resourceDefName;
        return this;
    }

    /**
     * Sets the category to "PATH". The returned object is already in moList, so groups and links
     * added to it afterwards still appear in the output.
     */
    public LTEPathMO addPathMo(String name) {
        LTEPathMO mo = new LTEPathMO(this, name, "PATH");
        moList.add(mo);
        return mo;
    }

    public LTEPathMO addPathMo(String name, String category) {
        LTEPathMO mo = new LTEPathMO(this, name, category);
        moList.add(mo);
        return mo;
    }

    @Override
    public void populateDefaultValue(CommonObject parent) {
    }

    @Override
    public void makeResponseXML(Request req, XMLString xml) {
        // Elements are opened in the order voList, VendorObject, vendorExtensions, tmf854:moList
        // and closed in reverse order below, so any change to the nesting must update both ends.
        xml.addElement('O', "voList");
        xml.addElement('O', "VendorObject");
        xml.addElement('O', "name");
        // The name block takes its three values from the request, not from this object.
        xml.addElement("osNm", req.getOsNm());
        xml.addElement("mdNm", req.getMdNm());
        xml.addElement("propNm", req.getPropNm());
        xml.addElement('C', "name");
        xml.addElement("vendorObjectType", TYPE_NAME);
        Map<String, String> vendorExtensionAttributes = new HashMap<String, String>();
        // Fixed attribute values on the vendorExtensions element; they do not depend on the
        // request.
        vendorExtensionAttributes.put("extAuthor", "GaldarexDiscovery");
        vendorExtensionAttributes.put("extVersion", "7.2");
        vendorExtensionAttributes.put("tmf854Version", "1.0");
        xml.addElement('O', "vendorExtensions", vendorExtensionAttributes);
        Map<String, String> xmlnsAttribute = new HashMap<String, String>();
        xmlnsAttribute.put("xmlns", "http://www.galdarex.com/discovery/galdarexMO");
        xml.addElement('O', "tmf854:moList", xmlnsAttribute);

        // Path objects appear in the order addPathMo was called; an empty list still yields the
        // full envelope around an empty moList.
        for (LTEPathMO mo : moList)
            mo.makeResponseXML(req, xml);

        xml.addElement('C', "tmf854:moList");
        xml.addElement('C', "vendorExtensions");
        xml.addElement('C', "VendorObject");
        xml.addElement('C', "voList");
    }
}
