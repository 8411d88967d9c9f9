/*
 * Leaf base for CommonObject types: canAddChild always refuses and getMaxChildCount returns 0, so
 * addChild throws for every child, and default-child creation gives an empty type and no object.
 */
package com.galdarex.discoveryadapter.common;

public abstract class CommonObjectNoChild extends CommonObject {
	
	public CommonObjectNoChild(String name) {
		super(name);
	}
	
	public boolean canAddChild(CommonObject child) {
		return false;
	}
	
	public boolean validDescendent(CommonObject descendant) {
		return false;
	}
	
	public CommonObject createDefaultChildForDescendent(
			String symbolicName, String descendantType)
	{
		return null;
	}
	
	public int getMaxChildCount(String childType) {
		return 0;
	}
	
	public String getDefaultChildTypeForDescendent(String descendantType) 
	{
		return ""; 
	}
	
	public void populateDefaultValue(CommonObject parent) {
	}
	
	
	
}
