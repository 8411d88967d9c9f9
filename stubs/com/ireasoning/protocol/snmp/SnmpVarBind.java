/*
 * Stand-in for the iReasoning SNMP API's variable binding, a library that no package registry
 * serves: an OID and the value answered for it.
 */
package com.ireasoning.protocol.snmp;

public class SnmpVarBind {

	private final SnmpOID name;
	private final SnmpDataType value;

	SnmpVarBind(SnmpOID name, SnmpDataType value) {
		this.name = name;
		this.value = value;
	}

	public SnmpOID getName() {
		return name;
	}

	public SnmpDataType getValue() {
		return value;
	}
}
