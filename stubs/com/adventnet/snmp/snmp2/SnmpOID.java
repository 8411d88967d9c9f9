/*
 * Stand-in for the AdventNet SNMP API's OID type, a library that no package registry serves:
 * a dotted numeric object identifier.
 */
package com.adventnet.snmp.snmp2;

public class SnmpOID {

	private final String oid;

	public SnmpOID(String oid) {
		this.oid = oid;
	}

	public String toString() {
		return oid;
	}
}
