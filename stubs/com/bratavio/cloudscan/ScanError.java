/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ScanError). Error code of a failed call: 1 not registered, 2 server not reachable, 3 bad answer, 4 disabled, 5 bad argument.
 */
package com.bratavio.cloudscan;

public class ScanError {
    private int code;

    public ScanError() {
    }

    public int getCode() {
        return code;
    }

    void setCode(int code) {
        this.code = code;
    }
}
