/*
 * Stand-in for the iReasoning SNMP API's MIB utilities, a library that no package registry
 * serves. It answers from the MIB files loaded by SnmpSession.loadMib (snmpstub.MibReader).
 */
package com.ireasoning.protocol.snmp;

import snmpstub.MibReader;

public class MibUtil {

	static final MibReader MIBS = new MibReader();

	/** The OID of a name ("ifDescr", "sysDescr.0") or numeric OID, or null when nothing resolves. */
	public static SnmpOID lookupOID(String nameOrOid) {
		String oid = MIBS.resolve(nameOrOid);
		return oid == null ? null : new SnmpOID(oid);
	}

	/** "name.index" of the OID, or null when no loaded MIB defines it; the flag is not used here. */
	public static String translateOID(SnmpOID oid, boolean withIndex) {
		return MIBS.translate(oid.toString());
	}

	/** The enumeration label of an INTEGER value of the object, or the value itself when it has none. */
	public static String translateValue(SnmpOID oid, String value) {
		try {
			String label = MIBS.label(oid.toString(), Integer.parseInt(value));
			return label == null ? value : label;
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
