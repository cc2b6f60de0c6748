package com.bratavio.lib.net.http;

import static org.junit.Assert.assertThrows;

import com.bratavio.lib.net.exception.NetworkException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void postToMalformedUrlFailsWithNetworkException() {
        assertThrows(NetworkException.class, () -> new HttpClient().post("not a url", "data"));
    }
}
