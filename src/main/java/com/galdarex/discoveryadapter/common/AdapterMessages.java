/*
 * Builds messages from a code and optional parameters. generateMessage looks the code up in the
 * AdapterMessages resource bundle and fills the pattern's placeholders through MessageFormat. If
 * the bundle or the key cannot be found, it falls back to generateUnlocalizedMessage, which lists
 * the raw parameters instead. The one-argument overload passes null parameters.
 */
package com.galdarex.discoveryadapter.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class AdapterMessages {

	private static Logger logger = Logger.getLogger(AdapterMessages.class.getName());
	
	public static String generateMessage(String msgCode, String[] msgParams)
	{		
		String message;
		try
		{
			ResourceBundle adapterMessages = ResourceBundle.getBundle("AdapterMessages");
			message = adapterMessages.getString(msgCode);
			
			if (message == null)
			{
				return generateUnlocalizedMessage(msgCode, msgParams);
			}
		}
		catch (MissingResourceException e)
		{
			// getBundle and getString both throw MissingResourceException, so a missing bundle and
			// a missing key both end up here and are logged before the fallback.
			logger.error(e.getClass().getName(), e);
			return generateUnlocalizedMessage(msgCode, msgParams);
		}
		
		// Only the bundle's patterns go through MessageFormat; the fallback text already holds the
		// parameters as they are.
		return MessageFormat.format(message, (Object[])msgParams);
	}

	public static String generateMessage(String msgCode)
	{
		return generateMessage(msgCode, null);
	}
	
	public static String generateUnlocalizedMessage(String msgCode, String[] msgParams)
	{
		logger.warn("Cannot find message in AdapterMessages resource bundle. Message code: " + msgCode);
		StringBuffer paramsString = new StringBuffer();
		if (msgParams != null)
		{
			for (int i=0; i<msgParams.length; i++)
			{
				// Numbers parameters from 1; for code "E1" with params {"a","b"} the result is
				// "Message code: E1. Params: \n#1 = a\n#2 = b\n".
				paramsString.append("#" + (i+1)).append(" = " + msgParams[i] + "\n");
			}
		}
		return "Message code: " + msgCode + ". Params: \n" + paramsString.toString();
	}
	
}
