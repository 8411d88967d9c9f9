package com.galdarex.discoveryadapter.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This class is used as a socket communication to a host/port.
 */
public class SocketConnection {
	private static Logger logger = Logger.getLogger(SocketConnection.class.getName());

	private Socket connection = null;
	private PrintWriter outSocket = null;
	private BufferedReader inSocket = null;

	// connection variables
	private String host = "";
	private int port = 0;

	/**
	 * Constructor.
	 */
	public SocketConnection(String host, int port)
				throws DiscoveryException {
		this.host = host;
		this.port = port;
		getConnection(host, port);

	}

	public String getHostname() {
		return host;
	}

	public int getPort(){
		return port;
	}

	/**
	 * This method will open a socket connection to the host/port
	 * specified by the arguments.
	 *
	 * If there is an exception during the operation, a
	 * DiscoveryException will be thrown.
	 *
	 * @param host host address
	 * @param port socket port
	 */
	private void getConnection(String host, int port) throws DiscoveryException {
		// An open socket is reused, so execute can call this before every command.
		if(connection != null) {
			return;
		}

		// Init socket connection
		try{
		    connection = new Socket(host, port);
		    // Auto-flush applies only to println, so the print calls in execute need the explicit
		    // flush.
		    outSocket = new PrintWriter(
			new BufferedWriter(
			    new OutputStreamWriter(connection.getOutputStream())), true);
			inSocket = new BufferedReader(
			    new InputStreamReader(connection.getInputStream()));

		} catch (Exception e) {
		    logger.debug("Failed to open socket connection. [" + e.getMessage() + "]");
		    // Every failure, such as an unknown host or a refused connection, is reported as
		    // EXCPT_COMM_FAILURE.
		    throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		}
	}

	public Results execute(String command) throws DiscoveryException {

		Results results = null;
		try {
			getConnection(host, port);
			// The command ends with a single "\n" and not with the platform line separator.
			outSocket.print(command);
			outSocket.print("\n");
			outSocket.flush();

			// The reply is read through the returned Results, which wraps this reader.
			if (inSocket != null) {
			    results = new Results (inSocket);
			}
		} catch (Exception e) {
			DiscoveryException discoveryException =
				new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0035", e.getMessage());
		    logger.debug(discoveryException.getMessage());

		    throw discoveryException;
		}

		return results;
    }

	public void close() throws DiscoveryException {
		try {
			outSocket.close();
			inSocket.close();
			connection.close();
			// Clearing the field lets a later execute open a new socket through getConnection.
			connection = null;
		} catch (IOException e) {
			DiscoveryException discoveryException = new DiscoveryException(
					DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0034", e.getMessage());
			logger.debug(discoveryException.getMessage());
			throw discoveryException;
		}
	}

	public static void main(String[] args) throws Exception {
	}
}
