/*
 * Reports, as invalid input, equipment whose supported-attribute value is rejected.
 */
package com.galdarex.discoveryadapter.common;

public class EquipmentNotSupportedException extends DiscoveryException
{
	public EquipmentNotSupportedException(String msgCode, String childType, String childName, String supportedAttributeValue, String type)
	{
		// Unlike the sibling exceptions, the caller chooses the message code here.
		super(DiscoveryExceptionType.EXCPT_INVALID_INPUT, msgCode, childType, childName, supportedAttributeValue, type);
 	}
}
