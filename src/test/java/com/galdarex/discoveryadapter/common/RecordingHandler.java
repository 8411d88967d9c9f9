package com.galdarex.discoveryadapter.common;

/**
 * A request handler as an adapter developer writes one: it keeps the request it was given and
 * answers with the empty Site that RequestHandler prepared.
 */
public class RecordingHandler extends RequestHandler {

	static Request lastRequest;

	public String getType() {
		return Request.EQ;
	}

	protected void processRequest(Request req, Response response) {
		lastRequest = req;
	}
}
