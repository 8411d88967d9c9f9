/*
 * A BGP protocol node whose only accepted children are objects typed BGPRedistribution or
 * BGPEndpoint, added through addRedistribution and addEndpoint. makeResponseXML wraps the base
 * class output in a BGPProtocol element, which carries the LocalASNumber set by setLocalASNumber.
 */
package com.galdarex.discoveryadapter.common;

public class BGP extends CommonObject {

	public static final String TYPE_NAME = "BGP";

	public BGP(String name) {
		super(name);
	}

	public String getType() {
		return TYPE_NAME;
	}

	public String getDefaultChildTypeForDescendent(String descendentType) {
		return null;
	}

	public boolean canAddChild(CommonObject child) {
		// Children are accepted by their getType string, so any object reporting one of these two
		// names qualifies.
		return "BGPRedistribution".equals(child.getType()) || "BGPEndpoint".equals(child.getType());
	}

	public boolean validDescendent(CommonObject child) {
		return canAddChild(child);
	}

	public CommonObject createDefaultChildForDescendent(String name, String descendentType) {
		return null;
	}

	public int getMaxChildCount(String type) {
		// Returns -1 for every type, the same value Card gives for its Port children.
		return -1;
	}

	public void populateDefaultValue(CommonObject parent) {
	}

	/**
	 * Generates the response XML for the discovery of an object.
	 * 
	 * @param req the Request being answered.
	 * @param xml the response XML being built.
	 */
	public void makeResponseXML(Request req, XMLString xml) {
		xml.addElement('O', "BGPProtocol");
		// The Name element reuses the LocalASNumber value, so the AS number appears twice in the
		// output.
		xml.addElement("Name", this.getAttribute("LocalASNumber"));
		xml.addElement("LocalASNumber", this.getAttribute("LocalASNumber"));
		// The base class output is called between the open and close tags, so it lands inside the
		// BGPProtocol element.
		super.makeResponseXML(req, xml);
		xml.addElement('C', "BGPProtocol");
	}

	public void addRedistribution(BGPRedistribution bgpRedistribution) {
		addBGPChild(bgpRedistribution);
	}

	/**
	 * Turns each of the four checked exceptions from addChild into an AssertionException, so a
	 * rejected child fails loudly instead of being silently dropped; both callers pass only the
	 * two types canAddChild accepts.
	 */
	private void addBGPChild(CommonObject bgpRedistribution) {
		try {
			addChild(bgpRedistribution, true);
		} catch (DuplicateChildException e) {
			Assert.shouldNeverReachHere();
		} catch (EquipmentNotSupportedException e) {
			Assert.shouldNeverReachHere();
		} catch (ParentChildRuleException e) {
			Assert.shouldNeverReachHere();
		} catch (ExceedMaximumLimitException e) {
			Assert.shouldNeverReachHere();
		}
	}

	public void addEndpoint(BGPEndpoint endpoint) {
		addBGPChild(endpoint);
	}

	public void setLocalASNumber(String asNumber) {
		setAttribute("LocalASNumber", asNumber);
	}
}
