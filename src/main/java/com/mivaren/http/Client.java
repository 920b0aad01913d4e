/*
 * Runs HTTP requests asynchronously: Post and Put fix redirect following and a 30-second timeout
 * and go through Request, which wraps the arguments in a RequestTask and submits it to a cached
 * thread pool, returning at once. Results arrive later through the HttpCallback on a pool thread.
 * Construction must find the platform X509 trust manager, whose extensions wrapper is handed to
 * every task for the certificate pin check.
 */
package com.mivaren.http;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;

import com.mivaren.context.Diag;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class will expose native code to post/put requests, which are
 * run on a background executor.
 */
public class Client {
	private static final String LOG_AREA = "AndroidHttpClient";
	private static final boolean FOLLOW_REDIRECT = true;
	/**
	 * Used for both the connect and read timeouts, in milliseconds, so 30 seconds each.
	 */
	private static final int TO = 30000;
	/**
	 * Shared empty values for callers with no body, query parameters or headers; RequestTask reads
	 * these arguments without null checks.
	 */
	public static final byte[] emptyBody = {};
	public static final Map<String, String> NO_PARAMS = new HashMap<>();
	public static final Map<String, String> NO_HDRS = new HashMap<>();

	/**
	 * Idle threads are reused and a new one is created when all are busy, so concurrent requests
	 * do not queue behind each other.
	 */
	private final ExecutorService exec = Executors.newCachedThreadPool();
	private Context context;
	private X509TrustManagerExtensions trustMgrExt;

	private Client() {}
		
	/**
	 * A null KeyStore makes the factory use the system's default trusted certificates; the first
	 * X509TrustManager found is wrapped. If none is found or the factory fails, the error is
	 * logged and construction fails with IllegalStateException.
	 */
	private void initTrustMgrExt() {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					trustMgrExt = new X509TrustManagerExtensions(
							(X509TrustManager) trustManager);
					break;
				}
			}
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			trustMgrExt = null;
		}
		if (trustMgrExt == null) {
			Diag.e(LOG_AREA, "Unexpected X509TrustManagerExtensions");
			throw new IllegalStateException(
					"Unexpected X509TrustManagerExtensions");
		}
	}

	public Client(Context context) {
		this.context = context;
		initTrustMgrExt();
	}
	
	public void Post(String resource, Map<String, String> params, Map<String, String> hdrs, byte[] body, HttpCallback cb) {
		Request("POST", resource, params, hdrs, body, cb, FOLLOW_REDIRECT, TO);
	}

	public void Put(String resource, Map<String, String> params, Map<String, String> hdrs, byte[] body, HttpCallback cb) {
		Request("PUT", resource, params, hdrs, body, cb, FOLLOW_REDIRECT, TO);
	}

	public void Request(String method, 
						String resource, 
					    Map<String, String> params,
					    Map<String, String> headers, 
					    byte[] body, 
					    HttpCallback callback, 
					    boolean followRedirect, 
					    int timeout) {
		// The returned Future is dropped, so the caller learns the outcome only through callback.
		exec.submit(new RequestTask(context, trustMgrExt, method, resource, params, headers, body, callback, followRedirect, timeout));
	}
}
