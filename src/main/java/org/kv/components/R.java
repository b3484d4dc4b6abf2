package org.kv.components;

public final class R {
	private R() {
	};
}
