package com.galdarex.discoveryadapter.common;

/**
 * What a handler works with: a context, a Request parsed from XML with its type set, the Response
 * whose high-level object the tree hangs under, and a model to add children with the rules.
 */
public class ModelFixture extends EquipmentModelBase {

	final Request req;
	final Response resp;

	private ModelFixture(Request req, Response resp) throws DiscoveryException {
		super(req, resp);
		this.req = req;
		this.resp = resp;
	}

	/** A request of the type for the baseInstance elements, with the configuration parts given. */
	static ModelFixture of(String type, String baseInstance, String application, String galdarex) throws DiscoveryException {
		DiscoveryRequestContext context = new DiscoveryRequestContext(TestFiles.config("", application, galdarex));
		Request req = new Request(context, TestFiles.request(baseInstance));
		req.setType(type);
		return new ModelFixture(req, new Response(req));
	}

	static ModelFixture of(String type) throws DiscoveryException {
		return of(type, "<meNm>DB^LOC^NODE</meNm>", "", "");
	}

	CommonObject top() {
		return resp.getResponseData().getHighLevelObject();
	}

	/** Adds with the EquipmentModelBase rules and answers the child. */
	<T extends CommonObject> T add(CommonObject parent, T child) {
		addChild(parent, child);
		return child;
	}

	String xml() {
		return resp.makeXML().replaceAll(">\\s+<", "><");
	}
}
