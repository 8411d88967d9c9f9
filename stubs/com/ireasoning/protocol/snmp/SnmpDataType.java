/*
 * Stand-in for the iReasoning SNMP API's value type, a library that no package registry serves:
 * a value as the agent answered it, with its BER tag (2 INTEGER, 4 OCTET STRING, 6 OBJECT
 * IDENTIFIER, 128/129 noSuchObject/noSuchInstance) and its text.
 */
package com.ireasoning.protocol.snmp;

public class SnmpDataType {

	private final int type;
	private final String text;

	SnmpDataType(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		return text;
	}
}
