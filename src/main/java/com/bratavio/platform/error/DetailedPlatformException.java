/*
 * A PlatformException subtype with no extra state, offering only the no-argument and message
 * constructors.
 */
package com.bratavio.platform.error;

public class DetailedPlatformException extends PlatformException {
    public DetailedPlatformException() {
        super();
    }

    public DetailedPlatformException(String s) {
        super(s);
    }
}
