/*
 * Declares the per-type child rules that CommonObject subclasses supply: admission, descendant
 * validity, default-child creation, per-type limits and default values.
 */
package com.galdarex.discoveryadapter.common;

public interface CommonObjectInterface {
	
	abstract boolean canAddChild(CommonObject co);
	
	abstract boolean validDescendent(CommonObject co);
	
	abstract CommonObject createDefaultChildForDescendent(String symbolicName, String descendantType);
	
	abstract int getMaxChildCount(String tag);
	
	abstract void populateDefaultValue(CommonObject parent);
}
