/*
 * Reports, as invalid input, a child name and type already present under a parent.
 */
package com.galdarex.discoveryadapter.common;

public class DuplicateChildException extends DiscoveryException
{
	public DuplicateChildException(String parentName, String parentType, String childName, String childType)
	{
		// Message code DSCOM.0015 is filled with the parent and child names and types.
		super(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "DSCOM.0015", parentName, parentType, childName, childType);
 	}
}
