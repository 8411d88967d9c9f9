/*
 * Stand-in for the socket resource adapter's connection factory, a library that no package
 * registry serves. It holds only what common/Connection.java calls.
 */
package com.galdarex.xar.socketAdapter;

import javax.resource.ResourceException;

public interface SocketConnectionFactory {

	/** Opens a TCP connection to host:port. */
	SocketConnection getConnection(String host, String port) throws ResourceException;
}
