/*
 * Sends GET and POST requests through HttpURLConnection, retrying on timeouts and turning
 * transport failures into NetworkException subtypes. Each attempt opens a fresh connection into
 * the shared connection field via openPostConnection or openGetConnection. readResponse or
 * getResponseStream then accepts the body only for status 200 or 300–305. A non-accepted status
 * quietly moves on to the next attempt. An unknown host or any other I/O error aborts at once.
 * Because that one field holds only the latest connection, and disconnect releases just that one,
 * requests on one instance run one at a time.
 */
package com.bratavio.lib.net.http;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.exception.HostException;
import com.bratavio.lib.net.exception.NetworkException;
import com.bratavio.lib.net.exception.RequestException;
import com.bratavio.lib.net.exception.ServerUnreachableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

public class HttpClient extends TlsConfigurator {
	private HttpURLConnection connection;
	/**
	 * Connect and read timeouts are passed to HttpURLConnection, so they are in milliseconds.
	 */
	private int connectTimeout;
	private int readTimeout;
	/**
	 * This is the total number of attempts, not extra retries. Zero or less skips the loop, so
	 * post, get and getStream return null without any network traffic.
	 */
	private int retryCount;

	public HttpClient() {
		// Uses 120000 ms, that is 120 seconds, for both connect and read, a single attempt, and no
		// trust installation.
		this(false, 120000, 1);
	}

	public HttpClient(int connectTimeout, int retryCount) {
		this(false, connectTimeout, retryCount);
	}

	public HttpClient(boolean installTrust, int connectTimeout, int retryCount) {
		// The read timeout is set equal to the connect timeout.
		this(installTrust, connectTimeout, connectTimeout, retryCount);
	}

	public HttpClient(boolean installTrust, int connectTimeout, int readTimeout, int retryCount) {

		this(installTrust, connectTimeout, readTimeout, retryCount, null, null, null);
	}

	public HttpClient(boolean installTrust, int connectTimeout, int readTimeout, int retryCount, String[] subjects,String issuers[], String dnsNames[]) {
		super(subjects, issuers, dnsNames);
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.retryCount = retryCount;
		if (installTrust) {
			// Runs only after the timeouts and retry count are stored, and only when requested.
			// The three arrays go to the superclass either way.
			installTrustSettings();
		}
	}

	public String post(String url, String data) throws NetworkException {
		return post(url, null, data);
	}

	public String post(String url, Map<String, String> headersMap, String data) throws NetworkException {

		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK", 3, "QhCommunicationManager:post:url: " + url);
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK", 3, "QhCommunicationManager:post:data: " + data);
		}
		byte[] requestBody = null;
		if (data != null) {
			// getBytes uses the platform default charset, so non-ASCII data depends on the
			// device's encoding.
			requestBody = data.getBytes();
		} else {
			requestBody = null;
		}
		String response = null;
		SocketTimeoutException lastIOException = null;
		for (int i = 0; i < retryCount; i++) {
			try {
				if (LogHelper.enabled) {
					LogHelper.logMessage("NETWORK", 3, "QhCommunicationManager:post:Attempting post try: " + (i + 1) + " of  " + retryCount);
				}
				openPostConnection(url, headersMap);
				// The body is written before connect; with null data nothing is written, though
				// output stays enabled.
				if (data != null) {
					OutputStream os = connection.getOutputStream();
					os.write(requestBody);
					os.close();
				}
				connection.connect();
				response = readResponse();

				// A null response means a non-accepted status. Continuing still runs the finally
				// block, and the next attempt opens a new connection.
				if (response == null) {
					continue;
				}
				return response;
			} catch (SocketTimeoutException timeOutException) {
				// This value is never cleared. Example: with retryCount 2, a timeout followed by a
				// 500 status still ends in ServerUnreachableException.
				lastIOException = timeOutException;
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:post:Timeout", timeOutException, true);
				}
			} catch (UnknownHostException unknownHostException) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:post:Unknown host", unknownHostException, true);
				}
				throw new HostException("Unable to process your request. Please try after some time.");
			} catch (IOException ioException) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:post:IOException", ioException, true);
				}
				throw new NetworkException("Unable to process your request. Please try after some time.");
			} finally {
				// This runs after every attempt, including the successful return. The response is
				// already read into a String by then. A malformed URL on first use leaves no
				// connection to release.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		if (lastIOException != null) {
			throw new ServerUnreachableException("Unable to process your request. Please try after some time.");
		}

		// Reached with null when every attempt got a non-accepted status and none timed out.
		return response;
	}

	/**
	 * A malformed URL is logged and rethrown, so the caller fails as on any other I/O error;
	 * other exceptions here are only logged.
	 */
	private void openPostConnection(String url, Map<String, String> headersMap) throws MalformedURLException {
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setRequestMethod("POST");
			if (headersMap != null) {
				Set<String> headerNames = headersMap.keySet();
				if (headerNames != null) {
					for (String headerName : headerNames) {
						// setRequestProperty replaces any earlier value of the same header, so
						// each map entry yields one value.
						connection.setRequestProperty(headerName, headersMap.get(headerName));
					}
				}
			}
			connection.setInstanceFollowRedirects(true);
			connection.setReadTimeout(readTimeout);
			// Output must be enabled for post to obtain the request output stream.
			connection.setDoOutput(true);
		} catch (MalformedURLException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generatePostConnectionRequest:invalid url", ioException, true);
			}
			throw ioException;
		} catch (ProtocolException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generatePostConnectionRequest:ProtocolException", ioException, true);
			}
		} catch (IOException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generatePostConnectionRequest:IOException", ioException, true);
			}
		}
	}
	
	private String readResponse() throws IOException {
		String response;
		try {
			// Only 200 and 300–305 are read. Example: 201 or 204 falls to default, returns null,
			// and makes the caller try again.
			switch (connection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_MULT_CHOICE:
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case HttpURLConnection.HTTP_NOT_MODIFIED:
				case HttpURLConnection.HTTP_USE_PROXY:
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder out = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						// readLine strips line terminators, so "a\nb" comes back as "ab". The
						// reader uses the platform default charset.
						out.append(line);
					}
					response = out.toString();
					break;
				default:
					response = null;
					if (LogHelper.enabled) {
						LogHelper.logMessage("NETWORK", 3, "QhCommunicationManager:fetchResponse:HTTP status: " + connection.getResponseCode());
					}
			}
		} catch (IOException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:fetchResponse:IOException in retrieving response", ioException, true);
			}
			// The exception is rethrown unchanged, so a timeout here still reaches the caller's
			// SocketTimeoutException clause and is retried.
			throw ioException;
		}

		return response;
	}

	private InputStream getResponseStream() throws IOException {
		InputStream inputStream;
		try {
			switch (connection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_MULT_CHOICE:
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
				case HttpURLConnection.HTTP_NOT_MODIFIED:
				case HttpURLConnection.HTTP_USE_PROXY:
					// The live stream is returned. Its connection stays open until disconnect is
					// called, so the caller must finish reading first.
					inputStream = connection.getInputStream();
					break;
				default:
					inputStream = null;
					if (LogHelper.enabled) {
						LogHelper.logMessage("NETWORK", 3, "QhCommunicationManager:fetchStreamResponse:HTTP status: " + connection.getResponseCode());
					}
			}
		} catch (IOException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:fetchStreamResponse:IOException in retrieving response", ioException, true);
			}
			throw ioException;
		}

		return inputStream;
	}

	public String get(String url, String parameters) throws NetworkException, RequestException {
		return get(url, null, parameters);
	}

	public String get(String url, Map<String, String> headersMap, String parameters) throws NetworkException, RequestException {
		// The outer catch rethrows everything unchanged through sneakyThrow, so checked
		// NetworkException subtypes escape as declared.
		try {
			if (parameters != null) {
				if (url.endsWith("?")) {
					url += parameters;
				} else {
					url += "?" + parameters;
				}
			}
			String data = null;

			SocketTimeoutException lastIOException = null;

			for (int i = 0; i < retryCount; i++) {
				try {
					openGetConnection(url, headersMap);
					connection.connect();
					data = readResponse();
					if (data != null) {
						return data;
					}
					// Here a non-accepted status clears an earlier timeout. Unlike post, get then
					// returns null rather than throwing ServerUnreachableException.
					lastIOException = null;
				} catch (SocketTimeoutException timeOutException) {
					lastIOException = timeOutException;
					if (LogHelper.enabled) {
						LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:get:Timeout", timeOutException, true);
					}
				} catch (UnknownHostException unknownHostException) {
					if (LogHelper.enabled) {
						LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:get:Unknown host", unknownHostException, true);
					}
					throw new HostException("Unable to process your request. Please try after some time.");
				} catch (IOException ioException) {
					if (LogHelper.enabled) {
						LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:get:IOException", ioException, true);
					}
					throw new NetworkException("Unable to process your request. Please try after some time.");
				}
			}

			if (lastIOException != null) {
				throw new ServerUnreachableException("Unable to reach Quick Heal Activation Server. Please try again later.");
			}

			// Null means no attempt got an accepted status, or retryCount was zero or less.
			return data;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	private void openGetConnection(String url, Map<String, String> headersMap) throws MalformedURLException {
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setRequestMethod("GET");
			if (headersMap != null) {
				Set<String> headerNames = headersMap.keySet();
				if (headerNames != null) {
					for (String headerName : headerNames) {
						connection.setRequestProperty(headerName, headersMap.get(headerName));
					}
				}
			}
			// Unlike the POST setup, output is not enabled, because GET sends no body.
			connection.setInstanceFollowRedirects(true);
			connection.setReadTimeout(readTimeout);
		} catch (MalformedURLException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generateGetConnectionRequest:invalid url", ioException, true);
			}
			throw ioException;
		} catch (ProtocolException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generateGetConnectionRequest:ProtocolException", ioException, true);
			}
		} catch (IOException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:generateGetConnectionRequest:IOException", ioException, true);
			}
		}
	}

	public InputStream getStream(String url, String parameters) throws NetworkException {
		return getStream(url, null, parameters);
	}

	public InputStream getStream(String url, Map<String, String> headersMap, String parameters) throws NetworkException {
		InputStream responseStream = null;
		if (parameters != null) {
			if (url.endsWith("?")) {
				url += parameters;
			} else {
				url += "?" + parameters;
			}
		}

		SocketTimeoutException lastIOException = null;

		for (int i = 0; i < retryCount; i++) {
			try {
				openGetConnection(url, headersMap);
				// The field is null only when no connection has yet been opened on this instance.
				if (connection != null) {
					connection.connect();
					responseStream = getResponseStream();
					if (responseStream != null) {
						// No disconnect happens on this path, because the caller still has to read
						// the returned stream.
						return responseStream;
					}
				}
			} catch (SocketTimeoutException timeOutException) {
				lastIOException = timeOutException;
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:getStream:Timeout", timeOutException, true);
				}

			} catch (UnknownHostException unknownHostException) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:getStream:Unknown host", unknownHostException, true);
				}
				throw new HostException("Unable to process your request. Please try after some time.");
			} catch (IOException ioException) {
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:getStream:IOException", ioException, true);
				}
				throw new NetworkException("Unable to process your request. Please try after some time.");
			}
		}

		if (lastIOException != null) {
			// Unlike post and get, exhausted timeouts here raise a plain NetworkException. The
			// value is never cleared, so a timeout followed by a non-accepted status still throws.
			throw new NetworkException("Unable to process your request. Please try after some time.");
		}
		// Null when every attempt got a non-accepted status, or when retryCount is zero or less.
		return responseStream;
	}
	public void disconnect() {
		if(connection != null) {
			try {
				// Any failure while releasing is swallowed, so this call never throws.
				connection.disconnect();				
			} catch (Exception exception) {
				
			}			
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Releases the last connection when the garbage collector finalizes the instance, after
		// the superclass cleanup.
		disconnect();
	}


	/**
	 * Static and independent of instance settings. Only the given connect timeout is applied, and
	 * only exactly 200 counts as reachable, so a 301 returns false.
	 */
	public static boolean isReachable(String url, int timeOut) {
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestProperty("User-Agent", "Android Application");
			// Asks the server to close the socket after replying, since the probe sends no further
			// requests.
			con.setRequestProperty("Connection", "close");
			con.setConnectTimeout(timeOut);
			con.connect();
			if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException ioException) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", 5, "QhCommunicationManager:isReachable:IOException", ioException, true);
			}
			return false;
		}
	}

	// Lets a checked exception pass through a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast is unchecked and erased, so no ClassCastException occurs. The declared
		// RuntimeException return lets callers write "throw sneakyThrow(t)", so the compiler
		// treats that path as ending.
		throw (T) throwable;
	}
}
