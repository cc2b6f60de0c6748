/*
 * Holds hostname patterns and certificate subject and issuer lists, with built-in defaults for any
 * null argument, and installTrustSettings applies them process-wide to HttpsURLConnection. It
 * replaces the default hostname verifier with one that needs a regex match and then the earlier
 * verifier's approval, and it installs a TLS socket factory whose only trust manager is an
 * EasyX509TrustManager built from the subject and issuer lists. Any exception during setup is
 * caught and only logged.
 */
package com.bratavio.lib.net.http;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

/**
 * <p>TlsConfigurator installs the default hostname verifier and SSL socket factory
 * used by HttpsURLConnection.</p>
 *
 */

abstract class TlsConfigurator {

	private static final String[] DEFAULT_SUBJECTS_A = { "CN=host01.corp.example", "CN=MOBWEB", "CN=203.0.113.10" };

	private static final String[] DEFAULT_SUBJECTS_B = { "CN=host01.corp.example", "CN=MOBWEB", "CN=203.0.113.10" };

	/**
	 * String.matches must match the whole hostname; the first pattern allows one leading label of
	 * letters and digits, so two labels before the domain fail.
	 */
	private static String[] DEFAULT_HOSTNAME_PATTERNS = { "^([a-zA-Z0-9]*\\.){1}(service\\.example)$", "^(203\\.0\\.113\\.20)$" };

	private String[] hostnamePatterns;

	private String[] certSubjects;

	private String[] certIssuers;

	/**
	 * Uses the built-in defaults for any argument that is null.
	 * 
	 * @param hostnamePattern
	 * @param subjects
	 * @param issuers
	 */

	TlsConfigurator(final String[] hostnamePattern, final String[] subjects, final String[] issuers) {

		if (hostnamePattern == null) {
			hostnamePatterns = DEFAULT_HOSTNAME_PATTERNS;
		} else {
			hostnamePatterns = hostnamePattern;
		}
		if (subjects == null) {
			certSubjects = DEFAULT_SUBJECTS_B;
		} else {
			certSubjects = subjects;
		}
		if (issuers == null) {
			certIssuers = DEFAULT_SUBJECTS_A;
		} else {
			certIssuers = issuers;
		}
	}

	protected void installTrustSettings() {

		try {
			// Captured before replacement, so the new verifier delegates to the earlier default
			// and not to itself.
			final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

				@Override
				public boolean verify(final String hostname, final SSLSession session) {
					// The pattern check runs first, so the earlier verifier is asked only about
					// listed hostnames; both checks must pass.
					return isValidHostname(hostname) && platformVerifier.verify(hostname, session);
				}

				private boolean isValidHostname(final String hostname) {
					boolean valid = false;
					if (LogHelper.enabled) {
						LogHelper.logMessage("NETWORK", Log.DEBUG,
								"QhBaseCommunicationManager:isValidHostname:Hostname: " + hostname);
					}
					// The first match ends the search; an empty pattern array rejects every
					// hostname.
					for (final String element : hostnamePatterns) {
						if (hostname.matches(element)) {
							if (LogHelper.enabled) {
								LogHelper.logMessage("NETWORK", Log.DEBUG,
										"QhBaseCommunicationManager:isValidHostname:host is valid");
							}

							valid = true;

							break;
						}
					}
					if ((LogHelper.enabled) && (!valid)) {
						LogHelper.logMessage("NETWORK", Log.DEBUG,
								"QhBaseCommunicationManager:isValidHostname:host is not valid");
					}

					return valid;
				}
			});

			final X509TrustManager[] xtmArray = new X509TrustManager[] {
				new EasyX509TrustManager(null, certSubjects, certIssuers) };
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, xtmArray, new java.security.SecureRandom());
			// This applies to every HttpsURLConnection created afterwards in the process, not only
			// to this object's connections.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (final Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithStackTrace("NETWORK", Log.WARN,
						"QhBaseCommunicationManager:handleTrustedConnection:Exception", e, true);
			}
		}
	}

}
