/*
 * Base node of a named object tree: each node holds its children in a Hashtable keyed by child
 * name, a parent link, string-keyed attributes and grouped vendor extensions. addChild admits a
 * child only after the equipment-support flags, the subclass's canAddChild rule, the per-type
 * maximum and the name check pass, and then links the child to this parent; renameChild keeps
 * table keys in step with names. The request context and reference data are found by walking up
 * the parent chain to the first node that holds a context. XML output recurses through children in
 * the order set by CommonObjectComparator. Subclasses supply the type, the child rules and the
 * default-child creation used by getDefaultChildForDescendent.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class CommonObject implements CommonObjectInterface {
	private static Logger logger = Logger.getLogger(CommonObject.class);

	// These are attributes that are common to all objects
	private CommonObject parent = null;
	private String name = "";
	/**
	 * Keyed by each child's name; addChild and renameChild keep each key equal to the stored
	 * child's getName().
	 */
	protected Hashtable children = new Hashtable();
	private Hashtable attributes = new Hashtable();
	private Hashtable vendorExtensions = new Hashtable();
	/**
	 * Name of the attribute whose value orders this object among its siblings; when it is null or
	 * unset, the name is used instead.
	 */
	private String sortingAttribute = null;
	// specify the attribute name that represents whether the object is
	// "supported" by the particular equipment.
	private String supportedAttribute = null;
	// specify the flag whether we allow objects of this type to merge if there
	// is duplicate
	private boolean allowMerging = false;

	// keep track of whether we've already created a default child to return
	// (so we don't create another next time)
	protected Hashtable defaultChildCreated = new Hashtable();

	protected boolean exportToXML = true;
	DiscoveryRequestContext requestContext = null;
	
	/**
	 * Uses this object's own context if set, otherwise asks the parent, so the lookup climbs to
	 * the nearest ancestor that holds a context.
	 */
	public ReferenceData getReferenceData(){
		if(requestContext==null)
			return getParent().getReferenceData();
		return requestContext.getReferenceData();
	}
	
	public void setReferenceData(ReferenceData referenceData){
		
	}

	public CommonObject(String name) {
		this.name = name;
	}

	/**
	 * Overridable source of the context that getAttribute uses for reference-data defaults; by
	 * default it is the same lookup as getRequestContext.
	 */
	protected DiscoveryRequestContext getContextHook() throws DiscoveryException {
		return getRequestContext();

	}

	// Make a copy of other CommonObject
	protected CommonObject(CommonObject copy) {
		logger.debug("CommonObject::CommonObject() Making a copy from ["+copy+"]");
		name = copy.name;
		attributes = (Hashtable) copy.attributes.clone();
		children = (Hashtable) copy.children.clone();
		vendorExtensions = (Hashtable) copy.vendorExtensions.clone();
		sortingAttribute = copy.sortingAttribute;
		supportedAttribute = copy.supportedAttribute;
		allowMerging = copy.allowMerging;
		exportToXML = copy.exportToXML;
		logger.debug("CommonObject::CommonObject() ...done; myself="+this);
	}

	public void setExportToXML(boolean exportToXML) {
		this.exportToXML = exportToXML;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name + "(" + getType() + ")";
	}

	public abstract String getType();

	private void setParent(CommonObject parent) {
		this.parent = parent;
	}

	public CommonObject getParent() {
		return parent;
	}

	public boolean getAllowMergingFlag() {
		return allowMerging;
	}

	public void setAllowMergingFlag(boolean flag) {
		allowMerging = flag;
	}

	public void makeResponseXML(Request req, XMLString xml) {
		iterateChild(req, xml, null);
	}

	public void makeResponseXML(Request req, XMLString xml, String childType) {
		iterateChild(req, xml, childType);
	}

	/**
	 * A root object just takes the new name; an object with a parent goes through renameChild so
	 * the parent's table key changes together with the name.
	 */
	public boolean rename(String newName) {
		if (name.equals(newName)) {
			return true;
		}
		if (parent == null) {
			name = newName;
			return true;
		} else {
			return parent.renameChild(this, newName);
		}
	}

	public boolean merge(CommonObject newChild) {
		return false;
	}

	public boolean hasChild() {
		return !children.isEmpty();
	}

	// override: to provide compatible child
	public CommonObject makeCompatibleChild(CommonObject child) {
		return null;
	}

	/**
	 * Returns false when the child is not stored under its current name; if another child already
	 * uses newName, the renamed child is removed from the table and the result is whatever
	 * existingChild.merge returns, which is false in this base class.
	 */
	public boolean renameChild(CommonObject child, String newName) {
		boolean rc = true;

		logger.debug("Renaming child ...ENTER... [" + child.getType() +"]: " + child.getName() + " to " + newName + " under " + getName());
		
		String oldName = child.getName();
		if (oldName.equals(newName)) {
			logger.debug("Same as old -> no change.");
			return true; // same. no change.
		}
		if (children.containsKey(oldName)) {
			CommonObject existingChild = (CommonObject) children.get(newName);
			if (existingChild == null) {
				children.remove(oldName);
				children.put(newName, child);
				child.setName(newName);
			} else {
				logger.debug("Another child already exists by '" + newName + "' in " + name + " ---> try merging?");
				children.remove(oldName);
				rc = existingChild.merge(child);
			}
		} else {
			rc = false;
			logger.debug("Error: Child '" + oldName + "' not found in " + name);
		}
		
		logger.debug("Renaming child ...EXIT... [rc=" + rc + "]");
		return rc;
	}

	/**
	 * A null childType renders every child; the filter values read from req are only logged here,
	 * and every child in the sorted list renders itself through its own makeResponseXML.
	 */
	protected void iterateChild(Request req, XMLString xml, String childType) {
		List list = getSortedChildren(childType);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			CommonObject child = (CommonObject) iter.next();
			String childName = child.getName();
			if(logger.isDebugEnabled())
				logger.debug("[iterateChild] value of req.isRequestFiltered().booleanValue(): " + req.isRequestFiltered().booleanValue());
			if(logger.isDebugEnabled())
				logger.debug("[iterateChild] value of child.getType(): " + child.getType());
			if(logger.isDebugEnabled())
				logger.debug("[iterateChild] value of req.getFilterType(): " + req.getFilterType());
			if(logger.isDebugEnabled())
				logger.debug("[iterateChild] value of childName: " + childName);
			if (childName != null){
				if(logger.isDebugEnabled())
					logger.debug("[iterateChild] value of childName.equals(req.getFilterValue()): " + childName.equals(req.getFilterValue()));
			}
			if(logger.isDebugEnabled())
				logger.debug("[iterateChild] value of req.getFilterValue(): " + req.getFilterValue());
			child.makeResponseXML(req, xml);
		}
	}

	public String getName() {
		return name;
	}

	public CommonObject getChild(String childName) {
		return (CommonObject) children.get(childName);
	}

	/**
	 * The first key of a Hashtable enumeration follows the table's internal order, not insertion
	 * or sorted order.
	 */
	public CommonObject getFirstChild() {
		if (children.size() == 0) {
			return null;
		} else {
			Enumeration en = children.keys();
			String key = (String) en.nextElement();
			return (CommonObject) children.get(key);
		}
	}

	public CommonObject addChild(CommonObject child)
			throws DuplicateChildException, EquipmentNotSupportedException,
			ParentChildRuleException,ExceedMaximumLimitException {
		return addChild(child, false);
	}

	/**
	 * Needs a request context reachable from this object or an ancestor, since both support flags
	 * are computed from its equipment info.
	 */
	public CommonObject addChild(CommonObject child,
			boolean makeChildNameUnique) throws DuplicateChildException,
			EquipmentNotSupportedException, ParentChildRuleException,
			ExceedMaximumLimitException {

		String childType = child.getType();

		int supportedFlag = getEquipmentSupportedFlag(getRequestContext().getEquipmentInfo());
		int childSupportedFlag = child.getEquipmentSupportedFlag(getRequestContext().getEquipmentInfo());

		// Proceeds only when this object is fully supported (flag 0) and the child is not marked
		// ignoreAll (flag 2); flags 1 and 3 on the child still let it be added.
		if (supportedFlag == 0 && childSupportedFlag != 2) {
			
			if(logger.isDebugEnabled())
				logger.debug("OK. This object [" + this + "] is supported & child [" + child + "]is not ignored.");
			
			if (canAddChild(child)) {
				
				if(logger.isDebugEnabled())
					logger.debug("OK to add the child to parent.");
				
				int currentChildCount = getChildrenOfType(childType).size();
				int maxChildCount = getMaxChildCount(childType);
				// A limit of -1 means no limit and 0 forbids the type; otherwise a type limit of 2
				// with 2 such children already present throws.
				if ((maxChildCount != -1) && (maxChildCount == 0 || currentChildCount >= maxChildCount)) {
					ExceedMaximumLimitException e = new ExceedMaximumLimitException(childType, maxChildCount);
					logger.error(e.getMessage(), e);
					throw e;
				}
				if (children.containsKey(child.getName())) {
					if (!makeChildNameUnique) {
						DuplicateChildException duplicateChildException = new DuplicateChildException(
								getName(), getType(), child.getName(), child
										.getType());
						if(logger.isDebugEnabled())
							logger.debug(duplicateChildException.getMessage(), duplicateChildException);
						throw duplicateChildException;
					} else {
						// The generated name is unused among the current children, so the put
						// below cannot overwrite another child.
						String newName = nextDefaultChildName(child.getType());
						child.setName(newName);
						if(logger.isDebugEnabled())
							logger.debug("Duplicate child. Renaming child to " + child.getName());
					}
				}
				children.put(child.getName(), child);

				// The parent link is set only after the child is stored, and only on success;
				// every failing path throws before touching the table.
				child.setParent(this);

				return child;
			}
			ParentChildRuleException e = new ParentChildRuleException(
					child.getName(), child.getType(), getName(), getType());
			logger.debug(e.getMessage());
			throw e;
		} else {

			EquipmentNotSupportedException e;
			// A nonzero flag on this object (including 1 or 3) selects the parent-side message;
			// otherwise the child itself is the ignoreAll one.
			if (supportedFlag != 0) {
				e = new EquipmentNotSupportedException("DSCOM.0021",
						getType(), getName(), (String) child
								.getSupportedAttributeValue(), child.getType());
			} else {
				e = new EquipmentNotSupportedException("DSCOM.0020",
						child.getType(), child.getName(), (String) child
								.getSupportedAttributeValue(), getType());
			}
			logger.debug(e.getMessage());
			throw e;
		}
	}

	// return: 0=supported, 1=ignore children only, 2=ignore all, 3=skip
	public int getEquipmentSupportedFlag(EquipmentInfo equipmentInfo) {
		// The lookup key is the type plus "SupportedType"; with no such entry in the equipment
		// info, or no supported attribute value, the object counts as supported.
		int res = 0;
		String entryName = getType() + "SupportedType";
		String supportedAttributeValue = (String) getSupportedAttributeValue();
		if (equipmentInfo.getEquipmentInfoEntry(entryName) == null
				|| supportedAttributeValue == null) {
			return res;
		}
		try {
			Properties entry = equipmentInfo.findEntry(entryName,
					supportedAttributeValue, false);
			if (entry != null) {
				String action = equipmentInfo.lookupAttributeValue(entry,
						"action");
				if (action != null) {
					// An action text other than the four listed, a missing action, or any
					// exception in the lookup all leave the result at 0.
					if (action.equals("accept"))
						res = 0;
					else if (action.equals("ignoreChildren"))
						res = 1;
					else if (action.equals("ignoreAll"))
						res = 2;
					else if (action.equals("skip"))
						res = 3;
				}
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Checks only strict ancestors, starting at the parent; returns null when the root is reached
	 * without a match.
	 */
	public CommonObject getAncestorOfType(String type) {
		CommonObject parent = getParent();
		if (parent == null)
			return null;
		else if (parent.getType().equals(type))
			return parent;
		else
			return parent.getAncestorOfType(type);
	}

	/**
	 * Depth-first search that appends matches to descendentList; once a child matches, its own
	 * subtree is not searched, so a matching type nested inside another match is not collected.
	 */
	public void getDescendentOfType(String type, ArrayList descendentList,
			boolean sort) {

		if (sort) {
			//
			// children added in sorted order
			//
			List list = getSortedChildren(null);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				CommonObject child = (CommonObject) iter.next();
				if (!addChildToList(child, type, descendentList)) {
					// child is not the desired object. try its children
					child.getDescendentOfType(type, descendentList, sort);
				}
			}
		} else {
			//
			// children added in any order
			//
			Enumeration en = children.elements();
			while (en.hasMoreElements()) {
				CommonObject child = (CommonObject) en.nextElement();
				if (!addChildToList(child, type, descendentList)) {
					// child is not the desired object. try its children
					child.getDescendentOfType(type, descendentList, sort);
				}
			}
		}
	}

	private boolean addChildToList(CommonObject child, String type,
			ArrayList descendentList) {
		boolean added = false;
		if (child.getType().equals(type)) {
			descendentList.add(child);
			added = true;
		}
		return added;
	}

	public void getDescendentOfType(String type, ArrayList descendentList) {
		getDescendentOfType(type, descendentList, false);
	}

	//
	// returns a list of children in sorted order
	//
	public List getSortedChildren() {
		return getSortedChildren(null);
	}

	public List getSortedChildren(String childType) {
		ArrayList l = getChildrenOfType(childType);
		Collections.sort(l, new CommonObjectComparator());
		return l;
	}

	public boolean hasChildrenOfType(String childType) {
		return getChildrenOfType(childType).size() != 0;
	}

	public ArrayList getChildrenOfType(String childType) {
		// A new list is built on every call, so callers may sort or change it without affecting
		// the children table.
		ArrayList l = new ArrayList(children.values());
		if (childType != null) {
			ArrayList tmp = new ArrayList();
			for (int i = 0; i < l.size(); ++i) {
				CommonObject co = (CommonObject) l.get(i);
				if (co.getType().equals(childType)) {
					tmp.add(co);
				}
			}
			l = tmp;
		}
		return l;
	}
	
	public void removeChildrenOfType(String type) {
			    // Removal goes through the iterator so the entry set can be changed while it is
			    // being walked without a ConcurrentModificationException.
			    Iterator<Map.Entry<String, CommonObject>> iterator = children.entrySet().iterator();
			 
			    while(iterator.hasNext()) {
			      Map.Entry<String,CommonObject> entry = iterator.next();
			 
			      if (entry.getValue().getType().equals(type)) {
			        iterator.remove();
			      }
			    }
			}

	public abstract String getDefaultChildTypeForDescendent(String descendantType);

	/**
	 * Starts at the count of children of the type and counts upward until the name is free: with
	 * children "port=0" and "port=2" of type "Port", "port=2" is taken, so "port=3" is returned.
	 */
	public String nextDefaultChildName(String childType) {
		int noOfChildren = getChildrenOfType(childType).size();
		String name = childType.toLowerCase() + "="
				+ Integer.toString(noOfChildren);
		while (getChild(name) != null) {
			name = childType.toLowerCase() + "=";
			++noOfChildren;
			name = (name + Integer.toString(noOfChildren));
		}
		return name;
	}

	abstract public void populateDefaultValue(CommonObject parent);

	// override: child should override this method
	public CommonObject getPreviouslyCreatedDefaultChild(String descendentType) {
		return null;
	}

	/**
	 * Reuses a default child the subclass reports, else creates one while under the type limit,
	 * else returns the first existing child of the default type in Hashtable order, or null when
	 * there is none. With hideObj true the new child is not exported to XML. addChild can still
	 * throw here, for example for unsupported equipment.
	 */
	public CommonObject getDefaultChildForDescendent(String descendentType,
			boolean hideObj) throws DiscoveryException {
		logger.debug("getDefaultChildForDescendent() ...ENTER...[par type=" + getType() + "; hideObj=" + hideObj +"]");

		CommonObject child = null;

		child = getPreviouslyCreatedDefaultChild(descendentType);
		if (child == null) {
			logger.debug("... no previously created default child.");
			// no child yet. create one.
			String defaultChildType = getDefaultChildTypeForDescendent(descendentType);
			logger.debug("... default child type=" + defaultChildType + "]");
			ArrayList childList = getChildrenOfType(defaultChildType);
			int currentChildCount = childList.size();
			int maxChildCount = getMaxChildCount(defaultChildType);
			logger.debug("... current child count=" + currentChildCount + "; max child count=" + maxChildCount);
			// With a limit of 0 and no existing child of the type, neither branch runs and null is
			// returned.
			if (maxChildCount == -1 || currentChildCount < maxChildCount) {
				logger.debug("... allow mutliple children or no child of the type exists -> create a new child");
				String name = nextDefaultChildName(defaultChildType);
				logger.debug("... next default child name = " + name);
				child = createDefaultChildForDescendent(name, descendentType);
				if (child != null) {
					logger.debug("... setting the new child not to do XML export. [" + child + "]");
					// The child carries the opposite of hideObj, so a hidden default child is
					// marked not to export.
					child.setExportToXML(!hideObj);
					// Default values are filled before addChild, so any attributes they set are
					// already present when addChild computes the child's supported flag.
					child.populateDefaultValue(this);
					addChild(child);
				}
			} else if (!childList.isEmpty()) {
				if (logger.isDebugEnabled())
					logger.debug("not allow multiple child & child of that type exists -> return child");
				child = (CommonObject) childList.get(0);
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("getDefaultChildForDescendent() ...EXIT...["
					+ (child != null ? child.getName() + "/" + child.getType()
							+ "]" : "No child"));
		return child;
	}

	public String getAttribute(String attrName) {
		return getAttribute(attrName, false);
	}
	
	/**
	 * An unset attribute yields the "*** Not Set ***" marker; with useDefaultFromReferenceData
	 * true the marker is only replaced by a reference-data value, and any failure during that
	 * lookup falls back to the marker again.
	 */
	public String getAttribute(String attrName,boolean useDefaultFromReferenceData) {
		if (isAttributeSet(attrName)) {
			return  (String) attributes.get(attrName);
		} else {
			String attrValue = "*** Not Set ***";
			try {
				// get the Reference Data
				// Lookup the class, instance, attribute
				// return the value associated with each.
				// return the default value if the lookup fails
				if (useDefaultFromReferenceData) {
					attrValue = getContextHook().getReferenceData().lookupReference(
							attrName, "DEFAULT","*** Not Set ***");
				}
			} catch (Exception e) {
				attrValue = "*** Not Set ***";
			}
			return attrValue;

		}

	}
	
	public void setAttribute(String attrName, Object attrValue) {
		attributes.put(attrName, attrValue);
	}

	/**
	 * A null or empty name always counts as not set; a stored value counts as set whatever its
	 * content.
	 */
	public boolean isAttributeSet(String attrName) {
		Object attrValue = null;
		if (null == attrName || "".equals(attrName) || null == attributes) {
		} else {
			attrValue = attributes.get(attrName);
		}
		return (attrValue != null);
	}

	public Object getAttributeObject(String attrName) {
		Object attrValue = attributes.get(attrName);
		return (attrValue == null ? null : attrValue);
	}

	public void setSupportedAttribute(String supportedAttribute) {
		this.supportedAttribute = supportedAttribute;
	}

	/**
	 * Returns null both when no supported attribute name is configured and when that attribute has
	 * no value, which getEquipmentSupportedFlag treats as supported.
	 */
	public Object getSupportedAttributeValue() {
		//
		// get the attr name that gives the name of the object that's supported
		// (or not)
		//
		if (supportedAttribute != null
				&& isAttributeSet(supportedAttribute) == true) {
			return getAttributeObject(supportedAttribute);
		} else {
			return null;
		}
	}

	public boolean isVendorExtensionEmpty() {
		return vendorExtensions.isEmpty();
	}

	// add vendor extension
	// if group name is not exsit, create a new group and add the vendor. OW,
	// aggregate it to the current group
	public void addVendorExtension(String groupName, String attrName,
			String attrValue) {
		VendorExtension vendorExtension = null;
		try {
			vendorExtension = (VendorExtension) vendorExtensions.get(groupName);
			if (vendorExtension == null) {
				vendorExtension = new VendorExtension(groupName);
				vendorExtensions.put(groupName, vendorExtension);
				logger.debug("new group = " + groupName + ".");
			}
		} catch (NoSuchElementException NoSuchElementExp) {
			vendorExtension = new VendorExtension(groupName);
			vendorExtensions.put(groupName, vendorExtension);
			logger.debug("new group = " + groupName + ".");
		}
		vendorExtension.addVendorExtension(attrName, attrValue);

	}

	/**
	 * Writes nothing when there are no groups; groups are emitted in Hashtable iteration order
	 * between the opening and closing vendorExtensions elements.
	 */
	public void makeVendorExtensionXML(Request req, XMLString xml) {
		if (!vendorExtensions.isEmpty()) {
			xml.addElement('O', "vendorExtensions");
			Set set = vendorExtensions.entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				VendorExtension vendorExtension = (VendorExtension) entry
						.getValue();
				vendorExtension.makeResponseXML(req, xml);
			}
			xml.addElement('C', "vendorExtensions");
		}
	}

	public void setSortingAttribute(String sortingAttr) {
		sortingAttribute = sortingAttr;
	}

	/**
	 * Falls back to the name, so objects without a sorting value are ordered by name.
	 */
	public Object getSortingAttributeValue() {
		if (sortingAttribute != null && isAttributeSet(sortingAttribute)) {
			return getAttributeObject(sortingAttribute);
		} else {
			return name;
		}
	}

	// =======================================================
	// Comparator class for ordering the table entries
	// =======================================================
	public class CommonObjectComparator implements Comparator {
		private String sortingAttr = null;

		public CommonObjectComparator() {
		}

		/**
		 * With an explicit attribute, a pair where either object lacks it compares as equal.
		 */
		public CommonObjectComparator(String sortingAttr) {
			this.sortingAttr = sortingAttr;
		}

		public int compare(Object o1, Object o2) {
			CommonObject obj1 = (CommonObject) o1;
			CommonObject obj2 = (CommonObject) o2;
			Object val1;
			Object val2;
			if (sortingAttr == null) {
				val1 = obj1.getSortingAttributeValue();
				val2 = obj2.getSortingAttributeValue();
			} else {
				val1 = obj1.getAttributeObject(sortingAttr);
				val2 = obj2.getAttributeObject(sortingAttr);
				if (val1 == null || val2 == null)
					return 0;
			}

			// Values are compared numerically only when both are Integer or both are
			// SNMPTableIndex; Integers 2 and 10 sort as 2 then 10, while the string fallback would
			// put "10" before "2".
			if (val1.getClass().isInstance(val2)) {
				if (val1.getClass().equals(Integer.class)) {
					Integer int1 = (Integer) val1;
					Integer int2 = (Integer) val2;
					return int1.compareTo(int2);
				} else if (val1.getClass().equals(SNMPTableIndex.class)) {
					SNMPTableIndex int1 = (SNMPTableIndex) val1;
					SNMPTableIndex int2 = (SNMPTableIndex) val2;
					return int1.compareTo(int2);
				}
			}

			// The string fallback uses each object's own sorting value, not sortingAttr, so it
			// also applies when an explicit attribute was given.
			return obj1.getSortingAttributeValue().toString().compareTo(obj2.getSortingAttributeValue().toString());
		}
	}
	
	/**
	 * Climbs the parent chain until a "Site" object is reached; an empty value, or one holding the
	 * not-set marker, becomes "DEFAULT".
	 */
	public String getSiteAttr(String attrName)
	{
		String attrValue;
		if (getType().equals("Site"))
		{
			attrValue = getAttribute(attrName);
			if (attrValue == null || "".equals(attrValue) || attrValue.indexOf("*** Not Set ***") >= 0)
				attrValue = "DEFAULT";
		}
		else
			attrValue = parent.getSiteAttr(attrName);
		
		return attrValue;		
	}
	
	/**
	 * Looks up the product's category and falls back to the default entry when the result is null
	 * or empty; if the lookup throws, the exception is printed and null is returned.
	 */
	public String getCategory(String prodName)
	{
		String retString = null;
		
		try
		{
			String categoryString = "Category";
			retString = getReferenceData().lookupReference(categoryString, "PRODUCT=" + prodName);
			if (null == retString || "".equals(retString))
			{
				retString = getReferenceData().lookupReference(categoryString, "DEFAULT");
				logger.debug("No category found, returning empty value");
			}		
		}
		catch(DiscoveryException e)
		{
			e.printStackTrace();
		}
				
		return retString;
	}

	/**
	 * Tries four keys in turn, stopping at the first non-empty result: product with category,
	 * product with shelf, product with the default shelf, then the product default; the parts are
	 * joined with no separator, so product "A" and category "B" give "PRODUCT=ACATEGORY=B".
	 */
	public String getCategory(String prodName, String shelfName, String category)
	{
		String retString = null;
		
		try
		{
			String categoryString = "Category";
			String productString = "PRODUCT=";
			retString = getReferenceData().lookupReference(categoryString, "PRODUCT=" + prodName +"CATEGORY=" + category);
			//If it is null we need to do a series of lookups
			if (null == retString || "".equals(retString))
			{
				retString = getReferenceData().lookupReference(categoryString, "PRODUCT=" + prodName + "SHELF=" + shelfName);
				//Still null
				if (null == retString || "".equals(retString))
				{
					retString = getReferenceData().lookupReference(categoryString, "PRODUCT=" + prodName + "SHELF=" + "DEFAULT");
					//Still null
					if (null == retString || "".equals(retString))
					{
						retString = getReferenceData().lookupReference(categoryString, "PRODUCT=DEFAULT");
					}
				}
			}
		}
		catch(DiscoveryException e)
		{
			e.printStackTrace();
		}
				
		return retString;
	}		
	
	/**
	 * Stores the value as the Category attribute of a fixed vendor-extension group, the same group
	 * and attribute that getVendorExtensionAttr can read back.
	 */
	public void setCategory(String categoryValue)
	{	
		addVendorExtension("Granite", "Category", categoryValue);
	}
	
	public void updateVendorExtension(String groupName, String attrName, String attrValue) 
	{
		// addVendorExtension finds or creates the group and replaces any earlier value.
		addVendorExtension(groupName, attrName, attrValue);
	}
	
	/**
	 * Returns an empty string, never null, when the group or the attribute is missing.
	 */
	public String getVendorExtensionAttr(String groupName, String attrName) {
		VendorExtension vendorExtension = null;
		String retString = "";
		
		vendorExtension = getVendorExtension(groupName);
		if ( vendorExtension != null ) {
			String category = vendorExtension.getAttributeValue(attrName);
			if ( null != category )
				retString = category;
		}
		return retString;
		
	}
	
	public VendorExtension getVendorExtension(String groupName) {
		return (VendorExtension)vendorExtensions.get(groupName);
	}

	/**
	 * Climbs the parent chain to the first object that holds a context; returns null when no
	 * object up to the root has one.
	 */
	public DiscoveryRequestContext getRequestContext() {
		if ( requestContext == null && getParent() != null)
			return getParent().getRequestContext();
		else
			return requestContext;
	}

	public void setRequestContext(DiscoveryRequestContext requestContext) {
		this.requestContext = requestContext;

	}

}
