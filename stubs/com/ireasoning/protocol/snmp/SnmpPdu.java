/*
 * Stand-in for the iReasoning SNMP API's PDU, a library that no package registry serves: the
 * agent's answer, its error status and its variable bindings.
 */
package com.ireasoning.protocol.snmp;

public class SnmpPdu {

	private final int errorStatus;
	private final String errorString;
	private final SnmpVarBind[] varBinds;

	SnmpPdu(int errorStatus, String errorString, SnmpVarBind[] varBinds) {
		this.errorStatus = errorStatus;
		this.errorString = errorString;
		this.varBinds = varBinds;
	}

	public int getErrorStatus() {
		return errorStatus;
	}

	public String getErrorString() {
		return errorString;
	}

	public SnmpVarBind[] getVarBinds() {
		return varBinds;
	}
}
