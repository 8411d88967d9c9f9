/*
 * A slot nested inside another slot. It keeps Slot's behavior but reports type and holderType
 * sub_slot, and builds its ehNm segment with the sub_slot prefix.
 */
package com.galdarex.discoveryadapter.common;

import java.util.regex.Pattern;

public class SubSlot extends Slot {
	public static final String TYPE_NAME = "sub_slot";
	private static Pattern namePattern = Pattern.compile("^(sub_slot=[^/]+){1}$");

	public SubSlot(String name) {
		super(name);
	}

	public SubSlot(CommonObject copy) {
		super(copy);
		String name = copy.getName();
		// A copied slot named "slot=4" is renamed "sub_slot=4"; any other name is kept as it is.
		if( name.startsWith("slot=") ){
			setName(name.replaceAll("^slot=(.*)", "sub_slot=$1"));
		}
	}


	@Override
	public String getType() {
		return TYPE_NAME;
	}

	@Override
	public String getAttribute(String attrName){
		if( attrName.equals("holderType") ){
			return TYPE_NAME;
		}
		return super.getAttribute(attrName);
	}

	@Override
	public void populateDefaultValue(CommonObject parent) {
	}


	@Override
	protected Pattern getNamePattern() {
		return namePattern;
	}

}
