package com.bratavio.sdk.securedelete;

/**
 * Which delete tasks an operation runs (one bit each) and how each item is overwritten.
 */
public class SecureDeleteConfig {

    public static final int CONTACTS = 1;
    public static final int CALENDAR = 2;
    public static final int SMS = 4;
    public static final int SECURE_DELETE = 8;
    public static final int SIM = 16;
    public static final int DATA_WIPE = 32;

    /** Overwrite once with random data before deleting (the wipers' one-pass algorithm). */
    static final int ALGO_ONE_PASS = 256;

    private final int mask;
    private final int passes;

    private SecureDeleteConfig(int mask, int passes) {
        this.mask = mask;
        this.passes = passes;
    }

    public boolean isEnabled(int task) {
        return (mask & task) != 0;
    }

    public int getMask() {
        return mask;
    }

    int getPasses() {
        return passes;
    }

    public static class Builder {
        private int mask;

        public Builder add(int task) {
            mask |= task;
            return this;
        }

        public SecureDeleteConfig build() {
            return new SecureDeleteConfig(mask, ALGO_ONE_PASS);
        }
    }
}
