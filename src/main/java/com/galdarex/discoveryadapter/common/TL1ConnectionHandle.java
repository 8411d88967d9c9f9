/*
 * Runs a TL1 command session over a SocketConnection. The connection is opened on the first
 * command, logged in with ACT-USER, and reused for later commands until closeConnection drops it.
 * Each command's response lines are returned as an array. Outside login, a line starting with "M"
 * that contains DENY raises a DiscoveryException built from the lines after it.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TL1ConnectionHandle extends ConnectionHandle {
	private static Logger logger = Logger.getLogger(TL1ConnectionHandle.class.getName());

	/**
	 * Null until the first command and after closeConnection; a null value makes the next command
	 * open a socket and log in.
	 */
	private SocketConnection connection = null;

	public TL1ConnectionHandle(XPathHelper cfg, String name) {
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
			// The field is set before connect(), so the execute() call made during login sees a
			// live connection and does not start a second login.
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

		boolean ok = false;
		// Any trimmed line starting with "M" and containing COMPLD counts as a successful login;
		// if there is none, an access-denied exception naming the user is thrown.
		for(int i=0; i<res.length; i++){
			String line = res[i].trim();
			if( line.startsWith("M") && line.indexOf("COMPLD")!= -1 ){
				ok = true;
			}
		}

		if( ! ok ){
			logger.debug("Failed to login for user '"+username+"'");
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_ACCESS_DENIED,
					"DSCOM.0036", username);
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
				// Every failure while sending or reading, a DiscoveryException from the socket
				// included, is rethrown as an internal-error DiscoveryException.
				Results results = connection.execute(command);
				while(results.next()){
					String response = results.getResponse();
					res.add(response);
					// Responses are logged at info level as informational only.
					logger.info("TL1 Response: " + response);
					// Only lines after the DENY line are appended to errMsg.
					if( denied ) {
						errMsg = errMsg + response;
					}

					if( response.trim().startsWith("M") && response.indexOf("DENY") != -1 ) {
						denied =  true;
					}
				}
				logger.info("Response : " + results.getResponse());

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
