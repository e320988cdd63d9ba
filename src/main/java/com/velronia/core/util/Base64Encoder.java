package com.velronia.core.util;

import java.util.Base64;

/**
 * Base64 encoding, as used for HTTP basic authorization.
 *
 */
public final class Base64Encoder {

	private Base64Encoder() {
	}

	public static final byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

}
