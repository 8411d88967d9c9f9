/*
 * Part of the stand-ins for the AdventNet and iReasoning SNMP APIs, which no package registry
 * serves: the SNMP session both of them hand their requests on to, over SNMP4J. Version 0 is
 * SNMPv1, 1 is SNMPv2c (both with a community), 3 is SNMPv3 with a USM user and an SHA auth
 * password (authNoPriv).
 */
package snmpstub;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpClient {

	private final Snmp snmp;
	private final AbstractTarget target;
	private final boolean v3;

	public SnmpClient(String host, int port, int version, String community, String user, String authPassword,
			long timeout, int retries) throws IOException {
		v3 = (version == 3);
		snmp = new Snmp(new DefaultUdpTransportMapping());
		if (v3) {
			USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
					new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			usm.addUser(new OctetString(user),
					new UsmUser(new OctetString(user), AuthSHA.ID, new OctetString(authPassword), null, null));
			UserTarget userTarget = new UserTarget();
			userTarget.setSecurityName(new OctetString(user));
			userTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
			userTarget.setVersion(SnmpConstants.version3);
			target = userTarget;
		} else {
			CommunityTarget communityTarget = new CommunityTarget();
			communityTarget.setCommunity(new OctetString(community == null ? "public" : community));
			communityTarget.setVersion(version == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
			target = communityTarget;
		}
		target.setAddress(new UdpAddress(InetAddress.getByName(host), port));
		target.setTimeout(timeout);
		target.setRetries(retries);
		snmp.listen();
	}

	/** Sends a GET (PDU.GET) or GETNEXT (PDU.GETNEXT) for the OIDs; null when no answer came. */
	public PDU send(int type, List<OID> oids) throws IOException {
		PDU pdu = v3 ? new ScopedPDU() : new PDU();
		pdu.setType(type);
		for (OID oid : oids) {
			pdu.add(new VariableBinding(oid));
		}
		ResponseEvent event = snmp.send(pdu, target);
		return event.getResponse();
	}

	public void close() throws IOException {
		snmp.close();
	}
}
