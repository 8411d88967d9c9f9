/*
 * Reports, as invalid input, a child count beyond the allowed maximum.
 */
package com.galdarex.discoveryadapter.common;

public class ExceedMaximumLimitException extends DiscoveryException
{
	public ExceedMaximumLimitException(String childCount, int maxChildCount)
	{
		// The maximum is turned into text so both message arguments are strings.
		super(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "DSCOM.0022", childCount, String.valueOf(maxChildCount));
 	}
}
