/*
 * Models one path managed object that belongs to an LTES1X2Path and writes it out as XML. Each
 * object carries a category, an ordered list of named attribute groups and at most one link.
 * Groups are obtained through createAttrGroup and filled with addAttr, and the link is set by
 * addLink. makeResponseXML writes an mo element, then hands the same XMLString to each group and
 * to the link so they nest their own elements inside it; output order therefore follows the order
 * in which groups were created.
 */
package com.galdarex.discoveryadapter.technology.lte;

import com.galdarex.discoveryadapter.common.CommonObject;
import com.galdarex.discoveryadapter.common.CommonObjectNoChild;
import com.galdarex.discoveryadapter.common.Request;
import com.galdarex.discoveryadapter.common.XMLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LTEPathMO extends CommonObjectNoChild {

    /**
     * Fixed type that getType reports for every path object; the nested Link class keeps its own
     * per-instance type field instead.
     */
    private static final String type = "PATH";

    /**
     * Named set of name/value pairs attached to one path object; pairs stay in insertion order and
     * duplicate names are kept, each emitted as its own a element.
     */
    public static class AttributeGroup {
        String name;
        static class Pair { String fst, snd; Pair(String f, String s) { fst = f; snd = s; } }
        ArrayList<Pair> attrList = new ArrayList<Pair>();
        LTEPathMO parent;

        public AttributeGroup(LTEPathMO parent, String name) {
            this.name = name;
            setParent(parent);
        }

        public String getName() { return name; }

        public LTEPathMO getParent() { return parent; }
        private AttributeGroup setParent(LTEPathMO parent) {
            this.parent = parent;
            return this;
        }

        /**
         * Returns this so calls chain; for example
         * createAttrGroup("x").addAttr("k","1").addAttr("k","2") stores two pairs, both named k.
         */
        public AttributeGroup addAttr(String attr, String value) {
            attrList.add(new Pair(attr, value));
            return this;
        }

        public void makeResponseXML(Request req, XMLString xml) {
            xml.addElement('O', "g");
            xml.addElement("n", getName());
            // Pairs with a null name are skipped entirely, while a pair with a null value is still
            // passed to addElement for its v element.
            for (Pair a : attrList)
                if (a != null && a.fst != null) {
                    xml.addElement('O', "a");
                    xml.addElement("n", a.fst);
                    xml.addElement("v", a.snd);
                    xml.addElement('C', "a");
                }
            xml.addElement('C', "g");
        }
    }

    /**
     * Single reference from a path object to another item, written as an l element that holds its
     * type and name.
     */
    public static class Link extends CommonObjectNoChild {
        String type, role;
        LTEPathMO myParent = null;

        private Link(LTEPathMO parent, String name) {
            super(name);
            setParent(parent);
        }

        public Link(LTEPathMO parent, String type, String name) {
            super(name);
            this.type = type;
            setParent(parent);
        }

        public Link(LTEPathMO parent, String type, String name, String role) {
            super(name);
            this.type = type;
            this.role = role;
            setParent(parent);
        }

        @Override
        public String getType() { return type; }

        @Override
        public LTEPathMO getParent() { return myParent; }
        private Link setParent(LTEPathMO parent) {
            myParent = parent;
            return this;
        }

        @Override
        public void makeResponseXML(Request req, XMLString xml) {
            Map<String, String> attributes = new HashMap<String, String>(1);
            // The role attribute is written only when a role was supplied, so a link built with
            // the three-argument constructor produces an l element with no attributes.
            if (role != null)
                attributes.put("role", role);
            xml.addElement('O', "l", attributes);
            xml.addElement("t", type);
            xml.addElement("n", getName());
            xml.addElement('C', "l");
        }
    }

    /**
     * Written into the c element; it stays null when the two-argument constructor was used.
     */
    private String category;
    private LTES1X2Path myParent = null;
    private Link link;

    /*
        XML scripts for AttributeGroup:
            <g>
                <n>{AttributeGroup.name}</n>
                <a>
                    <n>{Pair.fst}</n>
                    <v>{Pair.snd}</v>
                </a>
            </g>
     */
    private ArrayList<AttributeGroup> attrGroupList = new ArrayList<AttributeGroup>();

    public LTEPathMO(LTES1X2Path parent, String name) {
        super(name);
        setParent(parent);
    }

    public LTEPathMO(LTES1X2Path parent, String name, String category) {
        super(name);
        this.category = category;
        setParent(parent);
    }

    @Override
    public String getType() { return type; }
    public String getCategory() { return category; }

    @Override
    public LTES1X2Path getParent() { return myParent; }

    private LTEPathMO setParent(LTES1X2Path parent) {
        myParent = parent;
        return this;
    }

    /**
     * Overwrites any earlier link because there is only one link field, so calling addLink twice
     * keeps only the second link.
     */
    public LTEPathMO addLink(String name, String type) {
        link = new Link(this, type, name);
        return this;
    }

    public LTEPathMO addLink(String name, String type, String role) {
        link = new Link(this, type, name, role);
        return this;
    }

    /**
     * Linear search by exact name that returns the first match, or null when the name is absent or
     * group is null.
     */
    public AttributeGroup getAttrGroup(String group) {
        if (group == null)
            return null;

        AttributeGroup gp = null;
        for (AttributeGroup ag : attrGroupList)
            if (ag != null && group.equals(ag.getName())) {
                gp = ag;
                break;
            }

        return gp;
    }

    /**
     * Get-or-create: a second call with "x" returns the group made by the first, so the list never
     * holds two groups named "x"; a null name creates nothing and returns null.
     */
    public AttributeGroup createAttrGroup(String group) {
        if (group == null)
            return null;

        AttributeGroup gp = getAttrGroup(group);
        if (gp == null) {
            gp = new AttributeGroup(this, group);
            attrGroupList.add(gp);
        }

        return gp;
    }

    @Override
    public void populateDefaultValue(CommonObject parent) {
    }

    @Override
    public void makeResponseXML(Request req, XMLString xml) {
        Map<String, String> attributes = new HashMap<String, String>(1);
        // The name is used both as the id attribute and as the n element.
        attributes.put("id", getName());
        xml.addElement('O', "mo", attributes);
        xml.addElement("t", getType());
        xml.addElement("n", getName());
        xml.addElement("c", getCategory());

        // Groups are emitted before the link, in creation order; the closing mo call must come
        // last so that both end up nested inside it.
        for (AttributeGroup ag : attrGroupList)
            if (ag != null)
                ag.makeResponseXML(req, xml);

        if (link != null)
            link.makeResponseXML(req, xml);

        xml.addElement('C', "mo");
    }
}
