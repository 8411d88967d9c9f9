/*
 * Stand-in for the AdventNet SNMP API's SnmpTarget bean, a library that no package registry
 * serves. It holds only the members common/SNMPConnectionHandle.java calls and hands its
 * requests on to SNMP4J (snmpstub.SnmpClient); names resolve through the MIB files given to
 * setMibPath/loadMibs (snmpstub.MibReader). After each request the target's object IDs are the
 * ones the agent answered with, so repeated snmpGetNextList calls walk a subtree.
 */
package com.adventnet.snmp.beans;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;

import com.adventnet.snmp.snmp2.SnmpOID;

import snmpstub.MibReader;
import snmpstub.SnmpClient;

public class SnmpTarget {

	private final MibReader mibs = new MibReader();
	private String mibPath = "";
	private String host = "localhost";
	private int port = 161;
	private int version = 0;
	private String community = "public";
	private int timeout = 5000;
	private int retries = 0;
	private String principal = "";
	private String authPassword = "";
	private String v3User = "";
	private String v3AuthPassword = "";
	private String[] objectIds = new String[0];
	private String errorString = "";
	private SnmpClient client = null;

	public void setMibPath(String mibPath) {
		this.mibPath = mibPath;
	}

	/** Loads each MIB file named (separated by spaces), looked up as given or under the MIB path. */
	public void loadMibs(String mibFiles) throws Exception {
		for (String name : mibFiles.trim().split("\\s+")) {
			File file = new File(name);
			mibs.load(file.isFile() ? file : new File(mibPath, name));
		}
	}

	public void setSnmpVersion(int version) {
		this.version = version;
		releaseResources();
	}

	public void setTargetHost(String host) {
		this.host = host;
		releaseResources();
	}

	public void setTargetPort(int port) {
		this.port = port;
		releaseResources();
	}

	public void setCommunity(String community) {
		this.community = community;
		releaseResources();
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		releaseResources();
	}

	public void setRetries(int retries) {
		this.retries = retries;
		releaseResources();
	}

	public int getRetries() {
		return retries;
	}

	/** Takes the principal and auth password set so far as the v3 user the next request's session registers. */
	public void create_v3_tables() {
		v3User = principal;
		v3AuthPassword = authPassword;
		releaseResources();
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
		releaseResources();
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
		releaseResources();
	}

	public void setObjectID(String oid) {
		objectIds = new String[] { oid };
	}

	public String getObjectID(int index) {
		return mibs.resolve(objectIds[index]);
	}

	/** The resolved object IDs, or null when one of them does not resolve. */
	public SnmpOID[] getSnmpOIDList() {
		SnmpOID[] list = new SnmpOID[objectIds.length];
		for (int i = 0; i < objectIds.length; i++) {
			String oid = mibs.resolve(objectIds[i]);
			if (oid == null) {
				return null;
			}
			list[i] = new SnmpOID(oid);
		}
		return list;
	}

	public SnmpOID getSnmpOID() {
		SnmpOID[] list = getSnmpOIDList();
		return (list == null || list.length == 0) ? null : list[0];
	}

	public String[] snmpGetList() {
		return request(PDU.GET);
	}

	public String[] snmpGetNextList() {
		return request(PDU.GETNEXT);
	}

	public String getErrorString() {
		return errorString;
	}

	public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
		return oid.toString().equals(root.toString()) || oid.toString().startsWith(root.toString() + ".");
	}

	public void releaseResources() {
		if (client != null) {
			try {
				client.close();
			} catch (Exception e) {
				errorString = e.getMessage();
			}
			client = null;
		}
	}

	/** The values answered, or null with getErrorString() telling why. */
	private String[] request(int type) {
		SnmpOID[] list = getSnmpOIDList();
		if (list == null) {
			errorString = "Unknown object identifier";
			return null;
		}
		List<OID> oids = new ArrayList<OID>();
		for (SnmpOID oid : list) {
			oids.add(new OID(oid.toString()));
		}
		try {
			if (client == null) {
				client = new SnmpClient(host, port, version, community, v3User,
						v3AuthPassword, timeout, retries);
			}
			PDU response = client.send(type, oids);
			if (response == null) {
				errorString = "Request timed out";
				return null;
			}
			if (response.getErrorStatus() != 0) {
				errorString = response.getErrorStatusText();
				return null;
			}
			String[] values = new String[response.size()];
			objectIds = new String[response.size()];
			for (int i = 0; i < values.length; i++) {
				objectIds[i] = response.get(i).getOid().toString();
				values[i] = response.get(i).getVariable().toString();
			}
			errorString = "";
			return values;
		} catch (Exception e) {
			errorString = e.toString();
			return null;
		}
	}
}
