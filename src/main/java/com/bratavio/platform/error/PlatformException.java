/*
 * Checked exception base for platform errors, built with no argument, with a message, or wrapping
 * a cause.
 */
package com.bratavio.platform.error;

public class PlatformException extends Exception{
    public PlatformException() {
        super();
    }

    public PlatformException(String s) {
        super(s);
    }


    public PlatformException(Throwable throwable) {
        super(throwable);
    }
}
