/*
 * Stand-in for the iReasoning SNMP API's OID type, a library that no package registry serves:
 * a dotted numeric object identifier.
 */
package com.ireasoning.protocol.snmp;

public class SnmpOID extends SnmpDataType {

	public SnmpOID(String oid) {
		super(6, oid);
	}

	public Object copy() {
		return new SnmpOID(toString());
	}
}
