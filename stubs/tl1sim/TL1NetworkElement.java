/*
 * A plain stand-in for a TL1 network element, which no package serves: a TCP server that
 * answers ACT-USER with COMPLD for its configured user and password and DENY otherwise, answers
 * other commands from a reply file, and unknown ones with DENY. Every reply ends with the ";"
 * line, as TL1 does.
 *
 * Reply file: blocks separated by blank lines; the first line of a block is the command verb
 * (the command's text before its first ':'), the other lines are the reply's data lines.
 *
 *   java tl1sim.TL1NetworkElement <port> <reply file> <user> <password>   (port 0 picks a free one)
 */
package tl1sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TL1NetworkElement implements Runnable {

	private final ServerSocket server;
	private final Map<String, String> replies = new HashMap<String, String>();
	private final String user;
	private final String password;

	public TL1NetworkElement(int port, String replyFile, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		String verb = null;
		StringBuilder data = new StringBuilder();
		List<String> lines = Files.readAllLines(Paths.get(replyFile), StandardCharsets.US_ASCII);
		lines.add("");
		for (String line : lines) {
			if (line.trim().isEmpty()) {
				if (verb != null) {
					replies.put(verb, data.toString());
				}
				verb = null;
				data.setLength(0);
			} else if (verb == null) {
				verb = line.trim();
			} else {
				data.append(line).append("\r\n");
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves connections on a daemon thread until close(). */
	public TL1NetworkElement start() {
		Thread thread = new Thread(this, "tl1-ne");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread session = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "tl1-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// the server socket was closed
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
			String command;
			while ((command = in.readLine()) != null) {
				if (!command.trim().isEmpty()) {
					out.write(answer(command.trim()));
					out.flush();
				}
			}
			socket.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The reply to one command: "M  <ctag> COMPLD" with the data lines, or DENY. */
	String answer(String command) {
		String[] fields = command.replaceAll(";$", "").split(":", -1);
		String ctag = fields.length > 3 ? fields[3] : "0";
		String data;
		if (fields[0].equals("ACT-USER")) {
			boolean ok = fields.length > 5 && fields[2].equals(user) && fields[5].equals(password);
			data = ok ? "" : null;
		} else {
			data = replies.get(fields[0]);
		}
		String header = "\r\n\n   SIMNE 00-01-01 00:00:00\r\n";
		if (data == null) {
			return header + "M  " + ctag + " DENY\r\n   IICM\r\n   /* Input, Invalid CoMmand or access */\r\n;\r\n";
		}
		return header + "M  " + ctag + " COMPLD\r\n" + data + ";\r\n";
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println("Usage:  TL1NetworkElement <port> <reply_file> <user> <password>");
			System.exit(1);
		}
		TL1NetworkElement ne = new TL1NetworkElement(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("TL1 network element listening on 127.0.0.1:" + ne.getPort());
		ne.run();
	}
}
