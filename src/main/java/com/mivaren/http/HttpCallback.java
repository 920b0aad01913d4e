package com.mivaren.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the outcome of an HTTP request: the status (or an error code of RequestTask), the
 * message or error domain, the response body and the response headers.
 */
public abstract class HttpCallback {

	public abstract void Call(int code, String domain, String resp, Map<String, List<String>> rspHeaders);

	/**
	 * An outcome without response headers.
	 */
	public void Call(int code, String domain, String resp) {
		Call(code, domain, resp, new HashMap<String, List<String>>());
	}

	/**
	 * An outcome with only a message: no body and no headers.
	 */
	public void Call(int code, String domain) {
		Call(code, domain, "", new HashMap<String, List<String>>());
	}
}
