/*
 * Models an equipment slot in a discovered inventory tree. It decides which children it may hold:
 * cards and sub slots directly, with ports allowed further down. It creates intermediate default
 * children when a descendant needs a home, and builds its hierarchical ehNm name from its
 * parent's. It merges a matching incoming slot by moving that slot's ports onto its own card, and
 * writes its ehInv XML. The ehNm rules share getFormattedSlotName and getNamePattern, which
 * subclasses override so the same logic yields their own name segment.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Slot extends CommonObject {
	// Logger
	private static Logger logger = Logger.getLogger(Slot.class.getName());

	/**
	 * Upper bound on Card children; once it is reached, new descendants are routed into a sub slot
	 * instead.
	 */
	private int maxCardCount = 1;
	/**
	 * Matches a complete ehNm ending in a slot segment, such as "/rack=1/shelf=2/slot=3" or
	 * "/shelf=2/slot=3". It is used to tell whether a stored ehNm already includes the slot part.
	 */
	private static Pattern ehNmPattern = Pattern.compile(
			"(/rack=[^/]+)?(/shelf=[^/]+){1}(/sub_shelf=[^/]+)?(/slot=[^/]+){1}");
	/**
	 * Matches a bare name that already carries its type prefix, such as "slot=3".
	 */
	private static Pattern namePattern = Pattern.compile("^(slot=[^/]+){1}$");
	public static final String TYPE_NAME = "slot";

	public Slot(String name) {
		super(name);
	}

	public Slot(CommonObject copy) {
		super(copy);
	}


	@Override
	public String getType() {
		return TYPE_NAME;
	}

	/**
	 * A Card descendant always goes into a sub slot; any other descendant gets a Card until
	 * maxCardCount is reached. Example: for a Port with no cards yet the result is "Card", and
	 * with one card already present it is "sub_slot".
	 */
	@Override
	public String getDefaultChildTypeForDescendent(String descendentType){
		String type = "Card";

		if(descendentType.equals("Card") ) {
			type = "sub_slot";
		} else if(getChildrenOfType("Card").size() >= maxCardCount) {
			type = "sub_slot";
		}

		logger.debug("SLOT: getDefaultChildTypeForDescendent() returns "+ type);
		return type;
	}


	@Override
	public boolean canAddChild(CommonObject child){
		if( child.getType().equals("sub_slot") ||
				child.getType().equals("Card")) { // card
			return true;
		}
		return false;
	}

	@Override
	public boolean validDescendent(CommonObject child){
		if( child.getType().equals("sub_slot") ||
				child.getType().equals("Card")
			|| child.getType().equals("Port")	) { // port
			return true;
		}
		return false;
	}

	/**
	 * The created child is stored under the descendant type, so getPreviouslyCreatedDefaultChild
	 * returns that same instance for later descendants of that type.
	 */
	@Override
	public CommonObject createDefaultChildForDescendent(String name,
			String descendentType){

		CommonObject child = null;
		String defaultType = getDefaultChildTypeForDescendent(descendentType);

		if(defaultType.equals("sub_slot")){
			child =  new SubSlot(name);
		} else {
			child = new Card(name);
		}

		// save for futher reference
		defaultChildCreated.put(descendentType, child);

		return child;
	}

	@Override
	public CommonObject getPreviouslyCreatedDefaultChild(String descendentType) {
		return (CommonObject) defaultChildCreated.get(descendentType);
	}


	/**
	 * Only another slot can be converted, by copying it into a SubSlot; any other type yields
	 * null.
	 */
	@Override
	public CommonObject makeCompatibleChild(CommonObject child) {
		CommonObject newChild = null;
		if(child.getType().equals(Slot.TYPE_NAME)){
			newChild = new SubSlot(child);
		}
		return newChild;
	}

	/**
	 * Cards are capped at maxCardCount, sub slots return -1, and every other type returns 0.
	 */
	@Override
	public int getMaxChildCount(String type){
		if(type.equals("Card")) {
			return maxCardCount;
		} else if( type.equals("sub_slot") ){
			return -1;
		}
		return 0;
	}

	@Override
	public String getAttribute(String attrName){
		if( attrName.equals("holderType") ){
			return TYPE_NAME;
		} else if( attrName.equals("ehNm") ){
			// With no stored ehNm, the name is the parent's ehNm plus this slot's segment. For
			// example, parent "/shelf=1" and name "3" give "/shelf=1/slot=3".
			if( ! isAttributeSet("ehNm") && getParent() != null){
				String parentEhNm = getParent().getAttribute("ehNm");
				return parentEhNm + getFormattedSlotName();
			} else {
				// A stored ehNm is passed through formatEhNm, which appends the slot segment only
				// when it is missing.
				String ehNm = super.getAttribute("ehNm");
				return formatEhNm(ehNm);
			}
		}
		return super.getAttribute(attrName);
	}

	private String getFormattedSlotName() {
		// A name that is already prefixed, such as "slot=3", is used as it is. A bare "3" is
		// prefixed with getType(), giving "/slot=3" here and "/sub_slot=3" in a subclass.
		if( getNamePattern().matcher(getName()).matches()  ){
			return "/"+getName();
		} else {
			return "/"+getType()+"="+getName();
		}
	}

	protected Pattern getNamePattern() {
		return namePattern;
	}

	/**
	 * Merge an object with this object.
	 *
	 * When this slot holds a card, the ports of the object to merge
	 * are added to that card.
	 *
	 * For this object to be merged, the allowMerging flag of
	 * the object to merge will have to be true.
	 *
	 * @param objToMerge : CommonObject
	 */
	@Override
	public boolean merge(CommonObject objToMerge) {
		boolean res = false;
		logger.debug("merge() ...ENTER...");

		ArrayList cardList = this.getChildrenOfType("Card");
		// if a slot is configured for cards,
		// there should be only one instance of card type.
		if( objToMerge.getAllowMergingFlag() &&
				getType().equals(objToMerge.getType())
				&& cardList.size() != 0  ){

			logger.debug("\tbegin to merge...");
			// Only the first card receives the incoming ports.
			CommonObject myCard = (CommonObject) cardList.get(0);
			logger.debug("\tmy card = "+myCard);

			ArrayList portFromNewObj = new ArrayList();
			// Collects every Port at any depth under the incoming object.
			objToMerge.getDescendentOfType("Port", portFromNewObj);
			logger.debug("\tgetting ports from the new obj [size="+portFromNewObj.size()+"]");

			for(int i=0; i<portFromNewObj.size(); i++){
				CommonObject port = (CommonObject) portFromNewObj.get(i);
				try {
					logger.debug("\t("+(i+1)+") add this port [" + port + "] to my card.");
					// A port the card rejects is logged and skipped, so the remaining ports are
					// still added and the merge still returns true.
					myCard.addChild(port);
				} catch(DiscoveryException e){
					logger.debug("Failed to add a Port ["+port+"] during merging of slot.");
				}
			}
			res = true;
		} else {
			res = super.merge(objToMerge);
		}
		logger.debug("merge() ...ENTER...");
		return res;
	}

	@Override
	public void populateDefaultValue(CommonObject parent) {
	}

	@Override
	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', "ehInv");
		xml.addElement('O', "ehAttrs");

		// name
		xml.addElement('O', "name");
		xml.addElement("mdNm", req.getMdNm());
		xml.addElement("meNm", req.getMeNm());
		xml.addElement("ehNm", getAttribute("ehNm"));

		if( isAttributeSet("aidNm") ) {
			xml.addElement("aidNm", getAttribute("aidNm"));
		}

		xml.addElement('C', "name");

		if( isAttributeSet("discoveredName") ) {
			xml.addElement("discoveredName", getAttribute("discoveredName") );
		}
		xml.addElement("holderType", getAttribute("holderType") );
		if( isAttributeSet("holderState") ) {
			xml.addElement("holderState", getAttribute("holderState") );
		} else {
			// A slot without a holderState attribute is reported as INSTALLED_AND_EXPECTED.
			xml.addElement("holderState",
			"INSTALLED_AND_EXPECTED" );
		}

		makeVendorExtensionXML(req, xml);
		xml.addElement('C', "ehAttrs");

		// Sub slots are wrapped in an ehList only when this slot's parent is not itself a slot.
		// Card children are written after that, directly inside ehInv.
		if( hasChildrenOfType(SubSlot.TYPE_NAME) && !"slot".equals((getParent().getType())) ) {
			// add ehList
			xml.addElement('O', "ehList");
			super.makeResponseXML(req, xml, SubSlot.TYPE_NAME);
			xml.addElement('C', "ehList");
		}

		super.makeResponseXML(req, xml, "Card");
		xml.addElement('C', "ehInv");
	}


	private String formatEhNm(String ehNm) {

		// Example: "/rack=1/shelf=2" does not match, so "/slot=4" is appended to give
		// "/rack=1/shelf=2/slot=4". "/shelf=2/slot=4" matches and is returned unchanged.
		Matcher matcher = ehNmPattern .matcher(ehNm);
		if(matcher.matches()){
			return ehNm;
		} else {
			return ehNm + getFormattedSlotName();
		}
	}


}
