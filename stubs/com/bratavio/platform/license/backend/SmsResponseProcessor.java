/*
 * Stand-in for the maker's processor of the licence server's reply SMS (it decrypts and applies
 * the server's signed answer to the register store). The maker's server is not rebuilt and no key
 * is made, so no reply can be authentic: every payload is refused, the response reports a
 * communication error (type 5) and no status is given.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.registerapi.RegisterStatusCode;

public final class SmsResponseProcessor {

    private static final SmsResponseProcessor INSTANCE = new SmsResponseProcessor();

    private RegistrationError response;

    private SmsResponseProcessor() {
    }

    public static SmsResponseProcessor getInstance() {
        return INSTANCE;
    }

    public synchronized boolean handleResponse(int regType, String payload) {
        response = new RegistrationError();
        response.type = 5;
        response.iStatusCode = RegisterStatusCode.REGISTRATION_STATUS_INVALID_RESPONSE_FROM_SERVER;
        return false;
    }

    public synchronized RegistrationError getResponse() {
        return response;
    }

    public synchronized RegistrationError getStatus() {
        return null;
    }
}
