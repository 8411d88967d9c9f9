/*
 * Builds the per-configuration state shared by discovery requests and turns XML requests into XML
 * responses. The constructor parses the configuration into an XPathHelper, sets up log4j from it,
 * then loads reference data, equipment info and a connection pool manager from that same
 * configuration. Handlers reach these through the getters. processRequest maps a request, lets the
 * factory pick a handler, and serializes its response. cleanup closes the pooled connections.
 */
package com.galdarex.discoveryadapter.common;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;
import org.xml.sax.SAXException;

public class DiscoveryRequestContext
{

	private static Logger logger = Logger.getLogger(DiscoveryRequestContext.class);

	private XPathHelper configurationXPath = null;

	private ReferenceData referenceData = null;
	private EquipmentInfo equipmentInfo = null;

	private ConnectionPoolManager cpm = null;

	public DiscoveryRequestContext(String configuration) throws DiscoveryException
	{
		try
		{
			configurationXPath = new XPathHelper(configuration);

			// Runs right after parsing and before the other components are built, since it reads
			// the parsed configuration and log4j settings are global.
			setupLog();

			referenceData = new ReferenceData(configurationXPath);
			equipmentInfo = new EquipmentInfo(configurationXPath);

			cpm = new ConnectionPoolManager(configurationXPath);
		}
		catch(DiscoveryException e)
		{
			// pass along to the upper layer.
			throw e;
		}
		catch(Exception e)
		{
			// Other failures, such as a non-numeric MaxBackupIndex that setupLog does not catch,
			// are wrapped as an internal-error DiscoveryException.
			logger.error("Exception caught during context initialization. " + e);
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
		}
		finally
		{
			logger.debug("DiscoveryRequestContext Constructor ...EXIT...");
		}

	}

	public void cleanup()
	{
		logger.debug("DiscoveryRequestContext.cleanup() ...ENTER...");

		if(cpm != null)
			cpm.closeAll();
	}

	public XPathHelper getConfiguration()
	{
		return configurationXPath;
	}

	public EquipmentInfo getEquipmentInfo()
	{
		return equipmentInfo;
	}

	public ReferenceData getReferenceData()
	{
		return referenceData;
	}

	public ConnectionPoolManager getConnectionPoolManager()
	{
		return cpm;
	}

	public String processRequest(String xml)
	{
		String resp = "";
		Request request = null;

		logger.info("XML Request: " + xml);

	    try
		{
			// map input into internal data structures.
			request = new Request(this, xml);

			RequestHandler rh = RequestHandlerFactory.makeRequestHandler(this, request);

			// The handler chosen by the factory decides the type recorded on the request.
			request.setType(rh.getType());

			Response response = rh.processRequest(request);

			resp = response.makeXML();
		}
		catch(DiscoveryException e)
		{
			logger.error("Exception caught during request processing. " + e);

			// If the Request constructor failed there is no correlation id to echo, so six zeros
			// are used; a DiscoveryException always becomes error XML, never a thrown exception.
			String correlationId = (request == null) ? "000000" : request.getCorrelationId();

			resp = Response.makeErrorXML(e, correlationId);
		}

        logger.info("XML Response: " + resp);

		return resp;
	}

	/** setupLog will either load the log4j configuration file or
	 * perform basic setup of the log4j facility based on information
	 * in the configuration which is stored in an XPathHelper object.
	 */
	public void setupLog() throws DiscoveryException
	{
		try
		{
			boolean log4jConfigSpecified = false;

			String log4jConfig = configurationXPath.getNodeValue("/Galdarex/Application/Logging/ConfigurationFile");

			if(log4jConfig != null && log4jConfig.length() != 0)
			{
				File file = new File(log4jConfig);
				// A path that is missing, a directory or unreadable falls back to the built-in
				// setup below.
				if(file.isFile() && file.canRead())
				{
					log4jConfigSpecified = true;
				}
			}


			if(log4jConfigSpecified)
			{
				System.out.println("loading log4j config file: "+log4jConfig);
				// matches tests the whole string, so this means the path ends in 'properties'; a
				// readable file ending in neither suffix loads no configuration at all.
				if(log4jConfig.matches(".*properties"))
				{
					PropertyConfigurator.configure(log4jConfig);
				}
				else if(log4jConfig.matches(".*xml"))
				{
					DOMConfigurator.configure(log4jConfig);
				}

				logger.debug("Loading log4j configuration ["+log4jConfig+"]");

			}
			else
			{
				// A default console setup is installed first so the debug messages below are
				// printed; it is replaced if either echo option is on.
				BasicConfigurator.configure();
				logger.debug("Setting up log4j configuration.");

				String tmp = configurationXPath.getNodeValue("/Galdarex/Application/Logging/EchoToScreen", "true");
				logger.debug("setupLog()    echoToScreen = "+tmp);
				// Any value other than 'false', ignoring case, enables the output.
				boolean echoToScreen = !tmp.toLowerCase().equals("false");

				tmp = configurationXPath.getNodeValue("/Galdarex/Application/Logging/EchoToFile", "true");
				logger.debug("setupLog()    echoToFile = "+tmp);
				boolean echoToFile = !tmp.toLowerCase().equals("false");
				String exclusionLevel = configurationXPath.getNodeValue("/Galdarex/Application/Logging/ExclusionLevel", "");

				String screenLogFormat = configurationXPath.getNodeValue("/Galdarex/Application/Logging/ScreenFormat/LogLineFormat", "%t - %m%n");

				String fileLogFormat = configurationXPath.getNodeValue("/Galdarex/Application/Logging/FileFormat/LogLineFormat", "%t - %m%n");
				String maxLogFileSize = configurationXPath.getNodeValue("/Galdarex/Application/Logging/MaxLogFileSize", "2MB");
				int maxBackupIndex = Integer.parseInt(configurationXPath.getNodeValue("/Galdarex/Application/Logging/MaxBackupIndex", "10"));


				if(!echoToScreen)
				{
					logger.info("Logging to Standard Output (screen) disabled.");
				}
				if(!echoToFile)
				{
					logger.info("Logging to File Output disabled.");
				}

				String filename = configurationXPath.getNodeValue("/Galdarex/Application/Logging/FileName");
				String appendDateTimeToFileName = configurationXPath.getNodeValue("/Galdarex/Application/Logging/AppendDateTimeToFileName");
				
				if(appendDateTimeToFileName.toUpperCase().equals("TRUE"))
				{
					String dateTimeFormat = configurationXPath.getNodeValue("/Galdarex/Application/Logging/DateTimeFormat", "yyyyMMdd_HHmmss");
				
					SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
					String dateString = sdf.format(new Date());
					
					filename = filename + "_" + dateString;
				}

				// The extension follows any timestamp: FileName 'disc' with the date option on and
				// extension '.log' gives 'disc_', then the formatted current time, then '.log'.
				filename = filename + configurationXPath.getNodeValue("/Galdarex/Application/Logging/FileExtension");


				if(echoToScreen || echoToFile)
				{
					// Dropping the default console appender avoids duplicate screen lines; with
					// both echo options off the default setup stays.
					BasicConfigurator.resetConfiguration();

					if(echoToScreen)
					{
						BasicConfigurator.configure(new ConsoleAppender(new PatternLayout(screenLogFormat)));
					}

					if(echoToFile)
					{
						try{
							// Opened in append mode, rolling at MaxLogFileSize and keeping up to
							// MaxBackupIndex old files; if creation fails, screen logging still
							// continues.
							RollingFileAppender appender = new RollingFileAppender(new PatternLayout(fileLogFormat), filename, true);
							appender.setMaxFileSize(maxLogFileSize);
							appender.setMaxBackupIndex(maxBackupIndex);

							BasicConfigurator.configure(appender);
						}
						catch(IOException ex)
						{
							logger.error("Not able to create log file", ex);
						}
					}
				}

				if (!exclusionLevel.equals("")) {
					// An unrecognised level name falls back to INFO; an empty value leaves the
					// root level unchanged.
					Logger.getRootLogger().setLevel(Level.toLevel(exclusionLevel, Level.INFO));
				}


			}
		}
		catch (SAXException e)
		{
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0014", e.getMessage());
		}
		return;
	}

}
