/*
 * Checked exception that also carries an integer code, which stays 0 unless it is given to the
 * two-argument constructor or set later through setCode.
 */
package com.bratavio.lib.exception;

/** Exception that carries an integer error code. */
public class CodedException extends Exception {

    private int code;

    public CodedException() {
        super();
    }

    public CodedException(String message) {
        super(message);
    }

    public CodedException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
