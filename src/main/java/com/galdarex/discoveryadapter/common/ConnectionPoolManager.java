/*
 * Builds and looks up connection pools from configuration. The constructor reads each child of
 * Galdarex/Application/Connections, makes that entry's factory by reflection, and registers a pool
 * under the element name with its minimum and maximum counts. It then picks a default pool name.
 * getConnection, returnConnection and removeConnection find a pool by name and hand the work to
 * it.
 */
package com.galdarex.discoveryadapter.common;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Keeps one ConnectionPool per child element of Galdarex/Application/Connections.
 */
public class ConnectionPoolManager {

	static Logger logger = Logger.getLogger(ConnectionPool.class.getName());
	ArrayList connPools = null;
	private int minDefaultValue;
	private int maxDefaultValue;
	
	private String defaultFactory = "com.galdarex.discoveryadapter.common.ConnectionFactory";
	private String defaultConnection = "";
		
	public ConnectionPoolManager(XPathHelper conf) throws DiscoveryException {
		// The defaults are set before register(conf) runs because register reads them for entries
		// without MinConnNbr or MaxConnNbr.
		setMinDefaultValue(0);
		setMaxDefaultValue(10);
		connPools = new ArrayList();
		register(conf);
		try {
			defaultConnection = 
				conf.getNodeAttribute(Constants.CONFIG_XML_ROOT_TAG + "/" + "Application" + "/" + "Connections", "default");
			// With no default attribute, the first registered pool becomes the default; with none
			// registered, the name is "NONE", which getDefaultConnection then fails to find unless
			// a pool has that name.
			if (defaultConnection == null || defaultConnection.length() == 0) {
				if (connPools.size() != 0) {
					//get the first registered connection
					ConnectionPool cp = (ConnectionPool)connPools.get(0);
					defaultConnection = cp.getName();
				} else {
					defaultConnection = "NONE";
				}
			}
		} catch (SAXException e) { }
		
	}

	/**
	 * This method reads from config stream to obtain the connection interfaces
	 * and register them with the connection pool.
	 */
	public void register(XPathHelper conf) throws DiscoveryException {
		logger.debug("ConnectionPoolManager::register() ...ENTER...");
		ArrayList nodeList = null;
		try {
			// The trailing "*" selects every child element, and each element's name becomes a pool
			// name.
			nodeList = conf.getNodeList(Constants.CONFIG_XML_ROOT_TAG + "/" + "Application" + "/" + "Connections"
			+ "/" + "*");
		} catch (SAXException e) {
			DiscoveryException discoveryException =
				new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, 
				"Failed to retrieve connections tag from configuration file. " , e.getMessage() );
            logger.error(discoveryException.getMessage());
			throw discoveryException;
		}
		
		logger.debug("ConnectionPoolManager::register()\tNo of connection = " + nodeList.size());
		for (int i=0; i<nodeList.size(); i++) {
			Node ch = (Node)nodeList.get(i);
			String connName = ch.getNodeName();
			String path = Constants.CONFIG_XML_ROOT_TAG + "/" + "Application" + "/" + "Connections"
			+ "/" + connName + "/" + "Interface";
			String facClassPath = path +  "/" + "FactoryClass";
			ConnectionFactory fact = null;
			String minConnNbr = "";
            int minValue;
			try {
				logger.debug("ConnectionPoolManager::register()\t\t\tfacClassPath = " + facClassPath);
				String connFactory = conf.getNodeValue(facClassPath);
				logger.debug("ConnectionPoolManager::register()\t\t\tfactory class =" + connFactory);                
				// A FactoryClass that reads as null (its first child is an element) skips this entry;
				// the later ones are still registered.
				if (connFactory == null) {                                            
                    
					continue;
				}
				// An empty FactoryClass falls back to getDefaultFactory(), which is
				// ConnectionFactory unless setDefaultFactory changed it.
				if (connFactory == "") {
					connFactory = getDefaultFactory();
				}
				Class cfClass = Class.forName(connFactory);

				Class[] paramTypes = new Class[1];
				paramTypes[0] = Class.forName("com.galdarex.discoveryadapter.common.XPathHelper");
				// The factory class must have a public constructor that takes an XPathHelper. Any
				// failure to load or build it stops the whole registration and reports the
				// connection name and path.
				Constructor constructor = cfClass.getConstructor (paramTypes);
				Object[] initargs = new Object[1];
				initargs[0] = conf;
				fact = (ConnectionFactory) constructor.newInstance(initargs);
				
				minConnNbr = "";
			} catch (Exception e) {
				logger.error("Factory class not valid for connection '" + connName + "' [" + facClassPath + "] " + e);
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, 
				"Factory class not valid for connection '", connName, facClassPath, e.getMessage());
			}


            try {
                
                // If this lookup throws, minConnNbr keeps the "" assigned above, and the default
                // minimum applies.
                minConnNbr  = conf.getNodeValue(path +  "/" + "MinConnNbr");
            } catch (SAXException e) {
                logger.error("Failed to get minConnNbr from config file." + e);                
            }            
            logger.debug("ConnectionPoolManager::register()\t\t\tminConnNbr = '" + minConnNbr + "'");                        

			if (minConnNbr == "") {
				minValue = getMinDefaultValue();
			}
			else {
				// A value that is not a whole number makes the Integer constructor throw a
				// NumberFormatException, which register does not catch.
				minValue = new Integer(minConnNbr).intValue();
			}
			
			String maxConnNbr =  "";
			try {
				
				maxConnNbr = conf.getNodeValue(path + "/"  + "MaxConnNbr");
			} catch (SAXException e) {
				logger.error("Failed to get maxConnNbr from config file." + e);
			}            
			logger.debug("ConnectionPoolManager::register()\t\t\tmaxConnNbr = '" + maxConnNbr + "'");
           
			int maxValue;
			// For example, an entry without MaxConnNbr gets the default of 10 set in the
			// constructor.
			if (maxConnNbr == "") {		
				maxValue = getMaxDefaultValue();			
			}
			else {
				maxValue = new Integer(maxConnNbr).intValue();			
			}
           
			
			
			register(connName, minValue, maxValue, fact);
		}
		logger.debug("ConnectionPoolManager::register() ...EXIT...");
	}
	
	/**
	 * An existing pool with the same name is reused, and its factory and limits are overwritten. A
	 * second register(conf) therefore updates pools in place, and duplicate names end up as one
	 * pool with the last entry's settings.
	 */
	private synchronized void register(String name, int minConnNbr, int maxConnNbr, ConnectionFactory connFactory) throws DiscoveryException {
		try {
			ConnectionPool cp = getConnectionPool(name);
			if (cp == null) {
				cp = new ConnectionPool();
				cp.setName(name);
				connPools.add(cp);
                			}

			cp.setConnFactory(connFactory);
			cp.setMinConnNbr(minConnNbr);
			cp.setMaxConnNbr(maxConnNbr);			            
		}
		catch (Exception e) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0007");	//Unable to register connection pool
		}
	}

	/**
	 * Linear search in registration order; it returns the first pool whose name matches, or null.
	 */
	public ConnectionPool getConnectionPool(String name) {
		Iterator e = connPools.iterator();
		ConnectionPool cp;
		while (e.hasNext()) {
			cp = (ConnectionPool)e.next();
			if (cp.getName().equals(name)) {
				return cp;
			}
		}
		return null;
	}
	
	public void finalize() {
		this.closeAll();
	}
	
	/**
	 * Each pool closes only its idle handles.
	 */
	public void closeAll() {
		logger.debug("ConnectionPoolManager.closeAll() ...ENTER...");
		Iterator e = connPools.iterator();
		while (e.hasNext()) {
			ConnectionPool cp = (ConnectionPool)e.next();
			cp.closeAll();
		}
		logger.debug("ConnectionPoolManager.closeAll() ...EXIT...");
	}

	public ConnectionHandle getDefaultConnection() throws DiscoveryException {
		ConnectionPool cp = getConnectionPool(defaultConnection);
		if (cp == null) {
			// Thrown when the default name matches no registered pool, for example "NONE".
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0006", defaultConnection);	//Invalid default connection
		}
		return cp.getConnection();
	}
	public ConnectionHandle getConnection(String system) throws DiscoveryException {
		ConnectionPool cp = getConnectionPool(system);
		if (cp == null) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0005", system);				//System not supported
		}
		return cp.getConnection();
	}
	public void returnConnection(ConnectionHandle ch) {
		// Routes by the handle's name, which ConnectionFactory set to the pool's own name when it
		// created the handle.
		ConnectionPool cp = getConnectionPool(ch.getName());
		cp.returnConnection(ch);
	}
	public void removeConnection(ConnectionHandle ch) {
		ConnectionPool cp = getConnectionPool(ch.getName());
		cp.removeConnection(ch);
	}
	
	public int getMinDefaultValue() {
		return minDefaultValue;
	}
	public int getMaxDefaultValue() {
		return maxDefaultValue;
	}
	public void setMinDefaultValue(int nbr) {
		minDefaultValue =  nbr;
	}
	public void setMaxDefaultValue(int nbr) {
		maxDefaultValue =  nbr;
	}
	public void setDefaultFactory(String fact) {
		defaultFactory = fact;
	}
	public String getDefaultFactory() {
		return defaultFactory;
	}
}
