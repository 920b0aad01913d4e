/*
 * Performs one HTTPS request when run: it builds the URL from resource and encoded query
 * parameters, opens the connection, and applies the method, redirect policy, timeouts and headers.
 * It then either only connects (GET, OPTIONS, DELETE) or connects and writes the body (PUT, POST).
 * Connecting is followed by a public-key pin check for matching hosts. Transport failures become
 * the small error codes below; otherwise the status, message, body and headers go to the callback,
 * and the connection is disconnected.
 */
package com.mivaren.http;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mivaren.context.Diag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Client submits a new instance for each call, so every request gets its own read buffer.
 */
public class RequestTask implements Runnable {
	private static final String LOG_AREA = "AndroidRequestTask";

	/**
	 * Passed as the first callback argument in place of an HTTP status; all are below 100, so they
	 * cannot collide with three-digit status codes.
	 */
	private static final int UNKNOWN_ERROR = 1;
	private static final int BAD_URL = 2;
	private static final int NETWORK_CONNECTIVITY = 3;
	private static final int HOST_NOT_FOUND = 4;
	private static final int BAD_REQUEST = 5;
	private static final int TIMEOUT = 6;
	private static final int SSL_HANDSHAKE_FAILURE = 7;

	/**
	 * GetResponseBody reads into this buffer 4096 bytes at a time.
	 */
	private final byte[] buffer = new byte[4096];
	private Context context;
	private X509TrustManagerExtensions trustMgrExt;
	private final String method;
	private final String resource;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	private final byte[] body;
	private final HttpCallback callback;
	private final boolean followRedirect;
	private final int timeout;

	public RequestTask(Context context, X509TrustManagerExtensions trustMgrExt,
						  String method, String resource,
					      Map<String, String> params,
					      Map<String, String> headers, 
					      byte[] body, 
					      HttpCallback callback, 
					      boolean followRedirect, 
					      int timeout) {
		this.context = context;
		this.trustMgrExt = trustMgrExt;
		this.method = method;
		this.resource = resource;
		this.params = params;
		this.headers = headers;
		this.body = body;
		this.callback = callback;
		this.followRedirect = followRedirect;
		this.timeout = timeout;
	}

	private URL BuildUrl(String resource, Map<String, String> params) throws MalformedURLException {
		StringBuilder sb = new StringBuilder(resource);
		// With no params the resource is used unchanged, with no trailing '?'.
		if (!params.isEmpty()) {
			sb.append("?");
			boolean first = true;
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (!first) {
					sb.append("&");
				} else {
					first = false;
				}
				try {
					sb.append(URLEncoder.encode(p.getKey(), "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Diag.e(LOG_AREA, "UTF-8 not supported???", e);
					callback.Call(BAD_URL, "URLErrorDomain", "UTF-8 not supported");
				}
			}
		}
		// A MalformedURLException from here is reported as BAD_URL by run.
		return new URL(sb.toString());
	}

	private String GetResponseBody(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		InputStream is;
		// A status below 400 reads the normal stream; 400 and above read the error stream, which
		// may be null when there is no body.
		try {
			is = (conn.getResponseCode() < 400) 
				? conn.getInputStream() 
				: conn.getErrorStream();
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to get Input stream to read response with error: "+e);
			throw e;
		}
		if (is == null) {
			return "";
		}
		
		try {
			int read;
			while ((read = is.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to read conn with error: "+e);
			throw e;
		}
		// The bytes are decoded with the platform default charset.
		return baos.toString();
	}

	private void Read(HttpsURLConnection conn, HttpCallback cb) throws IOException {
		try {
			// Connecting makes the server certificates available, so the pin check can run before
			// run asks for the response.
			conn.connect();
			validateCertificate(conn);
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to connect for read with error: "+e);
			throw e;
		}
	}
	
	private void Write(HttpsURLConnection conn, byte[] data, HttpCallback cb) throws IOException {
		// doOutput and Content-Length must be set before connect, because request properties
		// cannot change once connected; data must be non-null, and Client.emptyBody serves for an
		// empty body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Length", Integer.toString(data.length));
		
		try {
			conn.connect();
			validateCertificate(conn);
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to connect for write with error: "+e);
			throw e;
		}
		
		OutputStream os;
		try {
			os = conn.getOutputStream();
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to get output stream with error: "+e);
			throw e;
		}

		try {
			// The body is written only after validateCertificate returns, so a pinned host that
			// fails the check never receives it from here.
			os.write(data);
		} catch (IOException e) {
			Diag.w(LOG_AREA, "Failed to write with error: "+e);
			throw e;
		}
	}

	private static void enableTls12OnPreLollipop(HttpsURLConnection connection) {
		// Only below API level 21: installs a factory whose sockets enable TLSv1.2 alone. Any
		// failure is logged, and the connection keeps its default factory.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				// Null arguments give the context the default key managers, trust managers and
				// random source.
				sc.init(null, null, null);
				connection.setSSLSocketFactory(new TLS12SocketFactory(sc.getSocketFactory()));
			} catch (Exception e) {
				Diag.e(LOG_AREA, "Error while setting TLS 1.2");
			}
		}
	}

	/**
	 * Updates the security provider through Google Play services.
	 */
	private static void updateSecurityProvider(Context context) {
		// Called at the start of every request; both failure kinds are only logged, and the
		// request goes on with the current provider.
		try {
			ProviderInstaller.installIfNeeded(context);
		} catch (GooglePlayServicesRepairableException e) {
			Diag.e(LOG_AREA, "GooglePlayServicesRepairableException");
		} catch (GooglePlayServicesNotAvailableException e) {
			Diag.e(LOG_AREA, "GooglePlayServicesNotAvailableException");
		}
	}

	private void validateCertificate(HttpsURLConnection conn) throws SSLException {
		// Check for pinned certificates
		Set<String> pinnedCertificatePublicKeyHashes = new HashSet<>();
		String hostname = conn.getURL().getHost();
		// Only hosts ending in this suffix get a pin; for any other host the set stays empty and
		// the method returns at once.
		if (hostname.endsWith("api.tl")) {
			pinnedCertificatePublicKeyHashes.add("++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=");
		}

		// If we don't have pinned certificates, don't attempt to verify this connection
		if (pinnedCertificatePublicKeyHashes.isEmpty()) return;

		// Find the first pinned certificate in the peer's certificate chain
		MessageDigest sha256;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
			// getServerCertificates needs a connected connection, which is why Read and Write call
			// this right after connect.
			Certificate[] certs = conn.getServerCertificates();
			X509Certificate[] x509certs = Arrays.copyOf(certs, certs.length, X509Certificate[].class);
			// The platform trust manager builds and checks the chain for this hostname. An
			// untrusted chain raises CertificateException, which becomes an SSLException below,
			// and the pin is tested against the returned trusted chain, not the raw server list.
			List<X509Certificate> trusted = trustMgrExt.checkServerTrusted(x509certs, "RSA", hostname);
			String chain = "";
			for (X509Certificate x5091 : trusted) {
				byte[] certKeyPublicBytes = x5091.getPublicKey().getEncoded();
				// digest() resets sha256, so each certificate's encoded public key is hashed on
				// its own; the Base64 form of that hash is what the pin set holds.
				sha256.update(certKeyPublicBytes, 0, certKeyPublicBytes.length);
				String hash = Base64.encodeToString(sha256.digest(), Base64.NO_WRAP);
				// For debugging
				chain += "    sha256/" + hash + " : " + x5091.getSubjectDN().toString() + "\n";
				// A match on any certificate in the trusted chain accepts the connection.
				if (pinnedCertificatePublicKeyHashes.contains(hash)) {
					return;
				}
			}
			// SSLPeerUnverifiedException is an SSLException, so run reports a pin mismatch as
			// SSL_HANDSHAKE_FAILURE; the message lists every hash and subject tried.
			throw new SSLPeerUnverifiedException("Certificate pinning failure" + " -> " + "Peer certificate chain:\n" + chain);
		} catch (NoSuchAlgorithmException | CertificateException e) {
			throw new SSLException(e);
		}
	}

	@Override
	public void run() {
		// run executes on a Client pool thread; each early return reports one error code and ends
		// the task.
		updateSecurityProvider(context);

		String rspBody = "";
		Map<String, List<String>> rspHdrs = new HashMap<>();
		URL url;
		try {
			url = BuildUrl(resource, params);
		} catch (MalformedURLException e) {
			Diag.e(LOG_AREA, "URL is malformed: "+e);
			callback.Call(BAD_URL, "URLErrorDomain", "URL is malformed");
			return;
		}
		HttpsURLConnection conn;
		try {
			// resource must be an https URL, since the connection is cast to HttpsURLConnection.
			conn = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			Diag.e(LOG_AREA, "Got exception when trying to connect:"+e);
			callback.Call(NETWORK_CONNECTIVITY, "URLErrorDomain", e.getMessage());
			return;
		}

		// Fix TLS for 4.4 devices.
		enableTls12OnPreLollipop(conn);

		try {
			// HttpURLConnection rejects method names it does not know, such as PATCH, with
			// ProtocolException, reported here as BAD_URL.
			conn.setRequestMethod(method);
		} catch (ProtocolException e) {
			Diag.e(LOG_AREA, "Unsupported method "+method+e);
			callback.Call(BAD_URL, "URLErrorDomain", "Unsupported method");
			return;
		}
		conn.setInstanceFollowRedirects(followRedirect);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// headers must be non-null; Client.NO_HDRS is the empty choice.
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		// These stay if the status line can never be read.
		int httpRspCode = UNKNOWN_ERROR;
		String httpRspMsg = "Unknown error";
		try {
			// Locale.US keeps the mapping stable in locales such as Turkish, where 'i' would not
			// uppercase to 'I'.
			switch (method.toUpperCase(Locale.US)) {
			case "GET":
			case "OPTIONS":
			case "DELETE":
				Read(conn, callback);
				break;
			case "PUT":
			case "POST":
				Write(conn, body, callback);
				break;
			// Methods that setRequestMethod accepts but no case handles, such as HEAD or TRACE,
			// end here.
			default:
				String errorMessage = "Unexpected http method '" + method + "'";
				Diag.e(LOG_AREA, errorMessage);
				callback.Call(BAD_REQUEST, errorMessage);
				conn.disconnect();
				return;
			}
		} catch (SocketTimeoutException e) {
			Diag.d(LOG_AREA, "Handling timeout after read/write.");
			callback.Call(TIMEOUT, "Timeout", "", rspHdrs);
			conn.disconnect();
			return;
		} catch (UnknownHostException e) {
			Diag.d(LOG_AREA, "Handling UnknownHostException");
			callback.Call(HOST_NOT_FOUND, "HOST_NOT_FOUND", "", rspHdrs);
			conn.disconnect();
			return;
		} catch (ConnectException e) {
			Diag.d(LOG_AREA, "Failed to make request with ConnectException: "+e.toString());
			String errorMessage = e.getMessage();
			callback.Call(NETWORK_CONNECTIVITY, errorMessage, "", rspHdrs);
			conn.disconnect();
			return;
		} catch (SSLException e) {
			Diag.d(LOG_AREA, "SSL Handshake failure");
			callback.Call(SSL_HANDSHAKE_FAILURE, "SSL Handshake failure", "", rspHdrs);
			conn.disconnect();
			return;
		} catch (IOException e) {
			// Any other I/O error does not end the task: its message is kept and the response is
			// still read below, where a later failure may replace it.
			Diag.d(LOG_AREA, "Failed to make request with IOException: " +e.toString());
			httpRspMsg = e.getMessage();
		}

		try {
			// If getResponseCode throws, httpRspCode stays UNKNOWN_ERROR (1), and the callback
			// still fires with the message kept so far.
			httpRspCode = conn.getResponseCode();
			httpRspMsg = conn.getResponseMessage();
			rspHdrs = conn.getHeaderFields();
			rspBody = GetResponseBody(conn);
		} catch (SocketTimeoutException e) {
			callback.Call(TIMEOUT, "Timeout", "", rspHdrs);
			conn.disconnect();
			return;
		} catch (ProtocolException e) {
			// A ProtocolException whose message names the 407 proxy challenge becomes status 407
			// with message HTTP_PROXY_AUTH; other protocol errors keep the earlier code and
			// message.
			if (e.getMessage().contains("HTTP_PROXY_AUTH (407) ")) {
				httpRspCode = 407; // 407 status code indicates auth needs to be done by proxy
				httpRspMsg = "HTTP_PROXY_AUTH";
			} else {
				Diag.d(LOG_AREA, "Failed to process rsp with protocol error: " + e);
			}
		} catch (IOException e) {
			Diag.d(LOG_AREA, "Failed to process rsp with io exception: " + e);
			httpRspMsg = e.getMessage();
		}
		// Reached both on success and after the non-fatal failures above; for example, a 404 gives
		// code 404, its status message, the error-stream body and the headers.
		callback.Call(httpRspCode, httpRspMsg, rspBody, rspHdrs);
		conn.disconnect();
	}

	/**
	 * This SSL Socket factory can be used to config a connection to use TLSv1.2
	 */
	public static class TLS12SocketFactory extends SSLSocketFactory {
		/**
		 * The only protocol patch enables on SSL sockets, which turns off every other TLS and SSL
		 * version on them.
		 */
		private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

		public final SSLSocketFactory delegate;

		public TLS12SocketFactory(SSLSocketFactory base) {
			this.delegate = base;
		}

		private Socket patch(Socket socket) {
			// Sockets that are not SSLSockets are returned unchanged.
			if (socket instanceof SSLSocket) {
				((SSLSocket) socket).setEnabledProtocols(TLS_V12_ONLY);
			}
			return socket;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Each createSocket overload passes the delegate's socket through patch, while cipher
			// suites come straight from the delegate.
			return patch(delegate.createSocket(socket, host, port, autoClose));
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return patch(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return patch(delegate.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return patch(delegate.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return patch(delegate.createSocket(address, port, localAddress, localPort));
		}
	}
}
