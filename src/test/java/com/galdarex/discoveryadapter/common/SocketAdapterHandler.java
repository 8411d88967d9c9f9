package com.galdarex.discoveryadapter.common;

import java.util.Map;

/**
 * A handler that runs inside the bean and talks TL1 through the container's socket adapter:
 * it logs in with new Connection(...) and sends the COMM-PARM "Command"; the reply's last data
 * line becomes the Site's productName.
 */
public class SocketAdapterHandler extends RequestHandler {

	public String getType() {
		return Request.EQ;
	}

	protected void processRequest(Request req, Response response) throws DiscoveryException {
		Map parms = req.getCommParms();
		Connection connection = new Connection((String) parms.get("Hostname"), Integer.parseInt((String) parms.get("Port")),
				(String) parms.get("Username"), (String) parms.get("Password"));
		String[] reply = connection.execute((String) parms.get("Command"));
		connection.close();
		response.getResponseData().getSite().setAttribute("productName", reply[reply.length - 2].trim());
	}
}
