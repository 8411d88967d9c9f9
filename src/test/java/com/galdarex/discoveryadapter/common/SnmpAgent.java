/*
 * Starts snmpd as a child process on a UDP port found free just beforehand. The example
 * configuration is rewritten to listen there and saved under the given directory. The constructor
 * reads output until snmpd prints its version banner or closes the stream, so callers can query
 * once it returns. close destroys the process.
 */
package com.galdarex.discoveryadapter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** Debian's snmpd, started on a free loopback port from example/snmpd.conf. */
public class SnmpAgent implements AutoCloseable {

	final int port;
	private final Process process;

	public SnmpAgent(File dir) throws Exception {
		port = freeUdpPort();
		String conf = new String(Files.readAllBytes(new File("example/snmpd.conf").toPath()), StandardCharsets.UTF_8)
				.replace("udp:127.0.0.1:11161", "udp:127.0.0.1:" + port);
		File confFile = TestFiles.write(new File(dir, "snmpd.conf"), conf);
		// -f keeps snmpd in the foreground as this process's child so destroy() stops it. stderr
		// is merged so the banner is read from one stream.
		ProcessBuilder pb = new ProcessBuilder("snmpd", "-f", "-Lo", "-C", "-c", confFile.getPath()).redirectErrorStream(true);
		pb.environment().put("MIBS", "");
		process = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("NET-SNMP version")) {
		}
	}

	static int freeUdpPort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** COMM-PARMS for this agent, with the given name/value pairs added. */
	Properties commParms(String... more) {
		Properties p = new Properties();
		p.setProperty("Hostname", "127.0.0.1");
		p.setProperty("Port", String.valueOf(port));
		p.setProperty("readcommunity", "public");
		// Reads pairs two at a time, so a trailing odd name is dropped. Later pairs override the
		// defaults, for example Port or readcommunity.
		for (int i = 0; i + 1 < more.length; i += 2) {
			p.setProperty(more[i], more[i + 1]);
		}
		return p;
	}

	public void close() {
		process.destroy();
	}
}
