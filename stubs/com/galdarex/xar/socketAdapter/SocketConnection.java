/*
 * Stand-in for the socket resource adapter's connection, a library that no package registry
 * serves: one real TCP connection that sends a command line and reads the reply up to the ";"
 * line that ends a TL1 reply.
 */
package com.galdarex.xar.socketAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;

public class SocketConnection {

	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;

	SocketConnection(String host, int port) throws ResourceException {
		try {
			socket = new Socket(host, port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
		} catch (IOException e) {
			throw new ResourceException("Cannot connect to " + host + ":" + port, e);
		}
	}

	/** Sends the command and a newline, and returns the reply lines up to and with the ";" line. */
	public Results execute(String command) throws ResourceException {
		List<String> parts = new ArrayList<String>();
		try {
			out.write(command + "\n");
			out.flush();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				parts.add(line);
				if (";".equals(line.trim())) {
					break;
				}
			}
		} catch (IOException e) {
			throw new ResourceException("Socket failure: " + e.getMessage(), e);
		}
		return new Results(parts);
	}

	public void close() throws ResourceException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new ResourceException("Cannot close the socket", e);
		}
	}
}
