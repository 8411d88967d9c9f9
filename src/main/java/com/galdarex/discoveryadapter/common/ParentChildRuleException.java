/*
 * Reports, as invalid input, that a child with the given name and type may not be placed under the
 * given parent.
 */
package com.galdarex.discoveryadapter.common;

public class ParentChildRuleException extends DiscoveryException {

    public ParentChildRuleException(String childName, String childType,
            String parentName, String parentType)
    {
        super(DiscoveryExceptionType.EXCPT_INVALID_INPUT, 
                "DSCOM.0023", childName, childType, parentName, parentType);
    }

}
