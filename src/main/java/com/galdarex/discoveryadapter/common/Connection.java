package com.galdarex.discoveryadapter.common;

import com.galdarex.xar.socketAdapter.Results;
import com.galdarex.xar.socketAdapter.SocketConnection;
import com.galdarex.xar.socketAdapter.SocketConnectionFactory;
import com.galdarex.xar.socketAdapter.SocketConnectionFactoryImpl;

import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;

import org.apache.log4j.Logger;

/**
 * Wraps one SocketConnection from the JNDI socket adapter and logs in with a TL1 ACT-USER when
 * constructed. Any failure surfaces as a DiscoveryException.
 */
public class Connection {
	private static Logger logger = Logger.getLogger(Connection.class.getName());

	private SocketConnection connection = null;

	private String host = "";
	private int port = 0;

	private String username = "";
	private String password = "";

	public Connection(String host, int port, String username, String password) throws DiscoveryException {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.initConnection();
	}

	/**
	 * Opens and logs in only while the field is null. So an execute after close() reopens the
	 * connection and logs in again.
	 */
	private void initConnection() throws DiscoveryException {
		logger.debug("Initialize connection...");
		if (this.connection == null) {
			logger.debug("Not initailized yet. Opening connection to " + host + "/" + port);
			// The field is assigned before connect() runs, so the execute() inside connect sees a
			// non-null connection and does not recurse.
			connection = this.getConnection(host, port);
			try {
				this.connect(username, password);
			} catch (DiscoveryException e) {
				// A failed login closes the connection, so the next execute logs in again.
				this.close();
				throw e;
			}
		}
	}

	private void connect(String username, String password) throws DiscoveryException {
		logger.debug("Logging in to " + host + "/" + port + " using " + username);
		// The ctag is fixed. Login counts as successful when any reply line starts with "M" and
		// contains COMPLD, e.g. "M  1111 COMPLD".
		String ctag = "1111";
		String tl1Cmd = "ACT-USER::" + username + ":" + ctag + "::" + password + ";";

		String[] res = this.execute(tl1Cmd);

		boolean ok = false;
		String line = "";
		for (int i = 0; i < res.length; i++) {
			line = res[i].trim();
			// M^1111^COMPLD
			if (line.startsWith("M") && line.indexOf(Constants.TL1_COMMAND_COMPLETE_KEYWORD) != -1) {
				ok = true;
			}
		}

		if (!ok) {
			DiscoveryException discoveryException = new DiscoveryException(DiscoveryExceptionType.EXCPT_ACCESS_DENIED,
					"DSCOM.0002", username);
			logger.debug(discoveryException.getMessage());
			throw discoveryException;
		}
	}

	/**
	 * Returns every response line in order. A line starting with "M" that contains DENY turns the
	 * whole call into DSCOM.0003, except for the ACT-USER login.
	 */
	public String[] execute(String command) throws DiscoveryException {
		this.initConnection();
		// the login command carries the password, so it is not logged in full
		logger.debug("Executing command : "
				+ (command != null && command.startsWith("ACT-USER") ? "ACT-USER::" + username + ":****" : command));

		ArrayList res = new ArrayList();

		Results results = null;
		String response = null;
		boolean denied = false;
		String errMsg = "";
		try {
			results = connection.execute(command);
			while (results.next()) {
				response = results.getResponse();
				res.add(response);
				logger.debug("Response : " + response);
				// Tested before denied is set, so errMsg holds only the lines after the DENY line,
				// not the line itself.
				if (denied)
					errMsg += response;
				if (response.trim().startsWith("M") && response.indexOf(Constants.TL1_COMMAND_DENY_KEYWORD) != -1) {
					denied = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
		}

		// A denied login is left to connect(), which reports it as DSCOM.0002.
		if (denied && !command.startsWith("ACT-USER")) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_UNABLE_TO_COMPLY, "DSCOM.0003", errMsg);
		}

		return (String[]) res.toArray(new String[0]);
	}

	public void close() throws DiscoveryException {
		try {
			// The field is cleared only after close succeeds. If close throws, the old connection
			// stays in place. A closed connection is not closed again.
			if (connection != null) {
				connection.close();
			}
			connection = null;
		} catch (ResourceException re) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, re);
		}
	}

	private SocketConnection getConnection(String host, int port) throws DiscoveryException {
		InitialContext initCtx = null;
		SocketConnection con = null;

		try {
			initCtx = new InitialContext();
			// The adapter's connection factory must be bound under this JNDI name. A missing
			// binding is reported as EXCPT_ADAPTER_NAMING.
			Object ds = initCtx.lookup("java:comp/env/eis/SocketAdapter");
			logger.debug(ds.getClass().toString());
			SocketConnectionFactory cf = (SocketConnectionFactoryImpl) ds;
			con = (SocketConnection) cf.getConnection(host, String.valueOf(port));
			return con;
		} catch (NamingException ne) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_ADAPTER_NAMING, ne);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
		}
	}

	protected void finalize() throws Throwable {
		try {
			// The superclass finalizer runs even when close throws.
			close();
		} finally {
			super.finalize();
		}
	}

}
