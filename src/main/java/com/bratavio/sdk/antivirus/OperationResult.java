/*
 * Pairs an operation code with its result code, an extra bitmask of flags and an optional data
 * object.
 */
package com.bratavio.sdk.antivirus;

public class OperationResult {

    private int operation;
    private int result;
    private int extra;
    private Object data;

    public OperationResult(int operation, int result) {
        this.operation  = operation;
        this.result = result;
    }

    void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    void addExtra(int EXTRA) {
        // Flags accumulate by OR: addExtra(1) then addExtra(4) gives extra 5, and adding a flag
        // twice changes nothing.
        extra |= EXTRA;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{" +
                "operation:"+operation +
                ",result:" + result +
                ",extra:" + extra +
                '}';
    }
}
