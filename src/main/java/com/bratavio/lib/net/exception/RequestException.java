/*
 * Checked exception with no message constructor; toString returns getMessage() alone.
 */
package com.bratavio.lib.net.exception;

public class RequestException extends Exception {

    @Override
    public String toString() {
        return this.getMessage();
    }
}
