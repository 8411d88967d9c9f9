/*
 * Stand-in for the socket resource adapter's reply reader, a library that no package registry
 * serves: next() moves to the next part of the reply, getResponse() gives it.
 */
package com.galdarex.xar.socketAdapter;

import java.util.List;

public class Results {

	private final List<String> parts;
	private int current = -1;

	Results(List<String> parts) {
		this.parts = parts;
	}

	public boolean next() {
		if (current + 1 >= parts.size()) {
			return false;
		}
		current++;
		return true;
	}

	public String getResponse() {
		return parts.get(current);
	}
}
