/*
 * Stand-in for the iReasoning SNMP API's session, a library that no package registry serves.
 * It holds only the members common/ireasoning/SNMPConnectionHandle.java calls and hands its
 * requests on to SNMP4J (snmpstub.SnmpClient). Version 0 is SNMPv1, 1 is SNMPv2c.
 */
package com.ireasoning.protocol.snmp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import snmpstub.SnmpClient;

public class SnmpSession {

	private final String host;
	private final int port;
	private final String readCommunity;
	private final int version;
	private int timeout = 5000;
	private int retries = 0;
	private SnmpClient client = null;

	public SnmpSession(String host, int port, String readCommunity, String writeCommunity, int version)
			throws IOException {
		this.host = host;
		this.port = port;
		this.readCommunity = readCommunity;
		this.version = version;
	}

	public static void loadMib(String fileName) throws IOException, ParseException {
		MibUtil.MIBS.load(new File(fileName));
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public SnmpPdu snmpGetRequest(SnmpOID oid) throws IOException {
		return request(PDU.GET, oid);
	}

	public SnmpPdu snmpGetNextRequest(SnmpOID oid) throws IOException {
		return request(PDU.GETNEXT, oid);
	}

	/** Every binding under the OID, by GETNEXT from each OID answered until one leaves the subtree. */
	public SnmpVarBind[] snmpGetSubtree(SnmpOID root) throws IOException {
		List<SnmpVarBind> result = new ArrayList<SnmpVarBind>();
		SnmpOID next = root;
		while (true) {
			SnmpPdu pdu = request(PDU.GETNEXT, next);
			if (pdu.getErrorStatus() != 0 || pdu.getVarBinds().length == 0) {
				break;
			}
			SnmpVarBind varBind = pdu.getVarBinds()[0];
			String oid = varBind.getName().toString();
			if (!oid.startsWith(root.toString() + ".") || varBind.getValue().getType() >= 128) {
				break;
			}
			result.add(varBind);
			next = varBind.getName();
		}
		return result.toArray(new SnmpVarBind[0]);
	}

	/** Closes the socket of the session; a later request opens a new one. */
	public void close() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				// the socket is gone either way
			}
			client = null;
		}
	}

	private SnmpPdu request(int type, SnmpOID oid) throws IOException {
		if (client == null) {
			client = new SnmpClient(host, port, version, readCommunity, null, null, timeout, retries);
		}
		PDU response = client.send(type, Collections.singletonList(new OID(oid.toString())));
		if (response == null) {
			throw new IOException("Request to " + host + ":" + port + " timed out");
		}
		SnmpVarBind[] varBinds = new SnmpVarBind[response.size()];
		for (int i = 0; i < varBinds.length; i++) {
			VariableBinding vb = response.get(i);
			int syntax = vb.getVariable().getSyntax();
			SnmpDataType value = (syntax == 6) ? new SnmpOID(vb.getVariable().toString())
					: new SnmpDataType(syntax, vb.getVariable().toString());
			varBinds[i] = new SnmpVarBind(new SnmpOID(vb.getOid().toString()), value);
		}
		return new SnmpPdu(response.getErrorStatus(), response.getErrorStatusText(), varBinds);
	}
}
