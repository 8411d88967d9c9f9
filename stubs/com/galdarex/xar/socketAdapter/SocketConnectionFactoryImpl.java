/*
 * Stand-in for the socket resource adapter's connection factory implementation, a library that
 * no package registry serves. The container binds an instance of it under eis/SocketAdapter.
 */
package com.galdarex.xar.socketAdapter;

import javax.resource.ResourceException;

public class SocketConnectionFactoryImpl implements SocketConnectionFactory {

	public SocketConnectionFactoryImpl() {
	}

	public SocketConnection getConnection(String host, String port) throws ResourceException {
		return new SocketConnection(host, Integer.parseInt(port));
	}
}
