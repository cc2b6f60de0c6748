package com.bratavio.sdk.wifiscan;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks the network's DNS: the addresses the system resolver gives for a host are compared with
 * those of a DNS-over-HTTPS resolver that answers in JSON (DnsResponse).
 */
class DnsResolver {
    /** Queried as resolverUrl?name=host&type=A; the system property "dns.resolver.url" sets another. */
    static String resolverUrl = System.getProperty("dns.resolver.url", "https://dns.google/resolve");

    /**
     * 1 when none of the system resolver's addresses is among the JSON resolver's (spoofed DNS),
     * 0 when they share one, -1 when either lookup fails.
     */
    static int probeDns(String host) {
        try {
            Set<String> local = new HashSet<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                local.add(address.getHostAddress());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(resolverUrl + "?name="
                    + URLEncoder.encode(host, "UTF-8") + "&type=A").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            DnsResponse response;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                response = new Gson().fromJson(reader, DnsResponse.class);
            } finally {
                connection.disconnect();
            }
            if (response == null || response.getAnswers() == null) {
                return -1;
            }
            for (DnsAnswer answer : response.getAnswers()) {
                if (local.contains(answer.getData())) {
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }
}
