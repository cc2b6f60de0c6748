package com.bratavio.lib.net.http;

import static org.junit.Assert.assertThrows;

import com.bratavio.lib.net.exception.NetworkException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void postToMalformedUrlFailsWithNetworkException() {
        assertThrows(NetworkException.class, () -> new HttpClient().post("not a url", "data"));
    }

    @Test
    public void getFromMalformedUrlFailsWithNetworkException() {
        assertThrows(NetworkException.class, () -> new HttpClient().get("not a url", null));
    }

    @Test
    public void getStreamFromMalformedUrlFailsInsteadOfReusingTheLastDownload() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            HttpClient client = new HttpClient(5000, 1);
            try (InputStream first = client.getStream("http://127.0.0.1:" + server.getAddress().getPort() + "/a", null)) {
                first.readAllBytes();
            }
            assertThrows(NetworkException.class, () -> client.getStream("not a url", null));
        } finally {
            server.stop(0);
        }
    }
}
