/*
 * Abstract base for a handle to one configured system. ConnectionFactory builds a subclass through
 * its (XPathHelper, String) constructor, calls init(), and fails the creation if init() returns
 * false. Callers open the handle with an openConnection overload, which copies the arguments into
 * the protected fields and then calls the subclass's openConnection().
 */
package com.galdarex.discoveryadapter.common;

import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class ConnectionHandle {
	public static Logger logger = Logger.getLogger(ConnectionHandle.class.getName());
// connection interface name
	private String interfaceName;
	protected XPathHelper cfg;
	
	protected String host = "";
	protected int port = 0;
	protected String username = "";
	protected String password = "";
	protected Properties additionalParams;
	DiscoveryRequestContext requestContext = null;
	
	public DiscoveryRequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext (DiscoveryRequestContext requestContext) {
		this.requestContext = requestContext;
	}

	/**
	 * name is the system's element name under Connections; ConnectionPoolManager uses getName() to
	 * find the pool a handle goes back to.
	 */
	public ConnectionHandle(XPathHelper cfg, String name) {
		this.cfg = cfg;
		interfaceName = name;
	}

	public String getName() {
		return interfaceName;
	}
	abstract public boolean init();
	abstract  protected void openConnection() throws DiscoveryException;
	abstract public boolean closeConnection() throws DiscoveryException;
	
	abstract public String[] execute(String command) throws DiscoveryException;
	abstract public String[] execute(Command cmd) throws DiscoveryException;

	public void openConnection(String host,
							 int port,
							 String username,
							 String password,
							 Properties additionalParams) throws DiscoveryException
	{
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.additionalParams = additionalParams;
		openConnection();
	}

	/**
	 * Reads Hostname, Port, Username and Password, and also passes the whole Properties object as
	 * additionalParams. Port goes through String.valueOf, so both 3083 and "3083" parse to 3083,
	 * while a missing Port becomes "null" and parseInt throws.
	 */
	public void openConnection(Properties args) throws DiscoveryException {
		openConnection((String)args.get("Hostname"),
			Integer.parseInt(String.valueOf(args.get("Port"))),
			(String)args.get("Username"),
			(String)args.get("Password"), args);
	}
}
