package com.bratavio.sdk.premium;

/**
 * Specifies the type of the default payment vendor.
 */
public enum VendorType {
    /**
     * These ints are stored in SchemeDetails and compared by PremiumManager, so keep them stable.
     */
    GOOGLE_PLAY(1),
    FORTUMO(2);

    private int value;

    VendorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
