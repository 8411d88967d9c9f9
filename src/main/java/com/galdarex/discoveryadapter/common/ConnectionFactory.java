package com.galdarex.discoveryadapter.common;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * ConnectionFactory is the base class that create connection handles (instances
 * of sub classes of ConnectionHandle).
 */
public class ConnectionFactory
{
    static Logger logger = Logger.getLogger(ConnectionFactory.class.getName());
    protected XPathHelper cfg;
    public ConnectionFactory(XPathHelper cfg) {
        this.cfg = cfg;
    }

    /**
     * The pool's name is the system name used to look up the handle class in the configuration.
     */
    public ConnectionHandle createConnection(ConnectionPool cp) throws DiscoveryException {
        return createConnection(cp.getName());
    }

    /**
     * Using the system name, this method will first look up which connection
     * class to use, instantiate the class, call the init() method and returns
     * the object. If the class is not found, invalid or initialization fails,
     * the method throws an exception.
     */
	private ConnectionHandle createConnection(String system) throws DiscoveryException{
		ConnectionHandle ch = null;
		Class systemClass;

		try {
			// For system "X" this reads
			// Galdarex/Application/Connections/X/Interface/ConnectionHandleClass.
			String className = cfg.getNodeValue(Constants.CONFIG_XML_ROOT_TAG + "/" + "Application" + "/" + "Connections"
				+ "/" + system + "/" + "Interface" + "/" + "ConnectionHandleClass");
			logger.debug("createConnection() className=" + className + "; System=" + system);
			systemClass = Class.forName(className);
			logger.debug("createConnection() class loaded... check superclass");
			// Only the direct superclass is checked, and only by whether its name contains
			// "ConnectionHandle".
			if (systemClass.getSuperclass().toString()
				.indexOf("ConnectionHandle") == -1) {
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR,
					"Invalid class. Must be subclass of ConnectionHandle. [ClassName=" + className + "]");
			}
			
			Class[] constrargstype = new Class[2];
			constrargstype[0] = Class.forName("com.galdarex.discoveryadapter.common.XPathHelper");
			constrargstype[1] = Class.forName("java.lang.String");
			// The handle class needs a public constructor taking (XPathHelper, String).
			Constructor con = systemClass.getConstructor(constrargstype);
			Object[] constrparams = new Object[2];	
			constrparams[0] = cfg;
			constrparams[1] = new String(system);
		    
			ch = (ConnectionHandle) con.newInstance(constrparams);
            // This exception, like the invalid-class one above, is caught below and rewrapped as
            // EXCPT_COMM_FAILURE.
            if (ch.init() == false) {
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0004", system, className);
			}		
        }
		catch (Exception e) {
			logger.error("Failed to create connection. " + e);
			e.printStackTrace();
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		}

		logger.info("Created connection for: " + system);
		return ch;
	}
}
