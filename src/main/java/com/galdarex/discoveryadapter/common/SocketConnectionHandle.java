/*
 * Runs a line-based TL1 command session over a SocketConnection. The socket is opened on the first
 * command, logged in with ACT-USER, and reused until closeConnection drops it. Responses are
 * collected line by line. Outside login, a response line starting with "M" that contains DENY
 * becomes a DiscoveryException carrying the lines that follow it.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SocketConnectionHandle extends ConnectionHandle {
	private static Logger logger = Logger.getLogger(SocketConnectionHandle.class.getName());

	/**
	 * Null until the first command and again after closeConnection; a null value triggers a new
	 * socket and a fresh login.
	 */
	private SocketConnection connection = null;

	public SocketConnectionHandle(XPathHelper cfg, String name) {
		super(cfg, name);
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	protected void openConnection() throws DiscoveryException {
		initConnection();
	}

	@Override
	public boolean closeConnection() throws DiscoveryException {
		if( connection != null ) {
			connection.close();
		}
		connection = null;
		return true;
	}


	private void initConnection() throws DiscoveryException {
		logger.debug("Initialize connection...");
		if( connection == null ) {
			logger.debug("Not initailized yet. Opening connection to "+host+"/"+port);
			// The field is assigned before connect(), so the execute() call made during login
			// finds an open connection and does not start another login.
			connection = new SocketConnection(host, port);
			try {
				connect(username, password);
			} catch( DiscoveryException e ) {
				// A failed login closes the socket, so the next command logs in again.
				closeConnection();
				throw e;
			}
		}
	}

	private void connect(String username, String password) throws DiscoveryException{

		logger.debug("Logging in to "+ host + "/" + port + " using " + username);
		String ctag = "1111";
		String tl1Cmd = "ACT-USER::" + username + ":" + ctag + "::"
	+ password + ";";
		String[] res = execute(tl1Cmd);

		// Login succeeds only if some response line, once trimmed, starts with "M" and contains
		// COMPLD. Otherwise an access-denied exception naming the user is thrown.
		boolean ok = false;
		for(int i=0; i<res.length; i++){
			String line = res[i].trim();
			if( line.startsWith("M") && line.indexOf("COMPLD")!= -1 ){
				ok = true;
			}
		}

		if( ! ok ){
			DiscoveryException discoveryException =
				new DiscoveryException(DiscoveryExceptionType.EXCPT_ACCESS_DENIED,
					"DSCOM.0036",
					username);
			logger.debug(discoveryException.getMessage());
			throw discoveryException;
		}

	}

	@Override
	public String[] execute(Command command) throws DiscoveryException {
		// execute() will call openConnection().
		return execute((String)command.get("_COMMAND_"));
	}

	@Override
	public String[] execute(String command) throws DiscoveryException {
			initConnection();

			// login commands carry the password and are not logged in full
			boolean isLogin = command != null && command.startsWith("ACT-USER::");
			logger.debug("Executing command : " + (isLogin ? "ACT-USER" : command));
			ArrayList res = new ArrayList();
			boolean denied = false;
			String errMsg = "";

			try{
				// Any failure while sending or reading, including a DiscoveryException from the
				// socket, is rethrown as an internal-error DiscoveryException.
				Results results = connection.execute(command);
				while(results.next()){
					String response = results.getResponse();
					res.add(response);
					logger.debug("Response : " + response);
					// Lines after the DENY line are concatenated into errMsg; the DENY line itself
					// is not included.
					if( denied ) {
						errMsg = errMsg + response;
					}

					if( response.trim().startsWith("M") && response.indexOf("DENY") != -1 ) {
						denied =  true;
					}
				}
				logger.debug("Response : " + results.getResponse());

			} catch( Exception e ){
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
			}

			// A denied login is left to connect(), which reports it as DSCOM.0036.
			if( denied && !isLogin ) {
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_UNABLE_TO_COMPLY,
						"DSCOM.0037",
						errMsg);
			}
			return (String[]) res.toArray(new String[0]);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			closeConnection();
		} finally {
			super.finalize();
		}
	}
}
