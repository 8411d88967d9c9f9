package com.galdarex.discoveryadapter.common;

import org.junit.rules.ExternalResource;

import tl1sim.TL1NetworkElement;

/** The TL1 network-element stand-in on a free port, answering from example/tl1-replies.txt. */
public class NetworkElement extends ExternalResource {

	private TL1NetworkElement ne;

	protected void before() throws Throwable {
		ne = new TL1NetworkElement(0, "example/tl1-replies.txt", "admin", "secret").start();
	}

	protected void after() {
		try {
			ne.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return ne.getPort();
	}
}
