/*
 * Answers edition questions by comparing fixed string literals, so each answer is the same on
 * every call. With the literals shown, isPaid, isAntivirusEdition, isStandardEdition and
 * isRegistrationSupported are true. The Advance, FDN, GPE, free/basic, silver and FP checks are
 * false. The only state that can change is the public static level, which starts at 2, the same
 * value getDefaultLevel returns.
 */
package com.bratavio.platform;

public final class EditionFlags
{
    public static boolean isAdvance()
    {
        // Two literals are compared here, so the result is always false. Every check built on it
        // (isAdvanceFdn, isAdvancePaid, isFdnSupportedCode) is false as well.
        return "antivirus".equals("advance");
    }

    public static boolean isAdvanceFdn()
    {
        return isAdvance() && "paid".equals("fdn");
    }

    public static boolean isAdvancePaid()
    {
        return isAdvance() && "paid".equals("paid");
    }

    public static boolean isGpe() {
        return "paid".equals("gpe");
    }

    public static boolean isFreeOrBasic()
    {
        return "antivirus".equals("free") || "antivirus".equals("basic");
    }

    public static boolean isFreeOrBasicFdn()
    {
        return isFreeOrBasic() && "paid".equals("fdn");
    }

    public static boolean isPaid()
    {
        return "paid".equals("paid");
    }

    public static boolean isFdn()
    {
        return "paid".equals("fdn");
    }

    public static final int getLevel()
    {
        return level;
    }
    public static final void setLevel(int level) {
        EditionFlags.level = level;
    }

    /**
     * This is public and mutable, so setLevel or a direct write changes it for the whole process.
     * Its starting value matches getDefaultLevel.
     */
    public static int level = 2;

    // command codes that are supported in the FDN build
    public static boolean isFdnSupportedCode(int commandCode) {
        // isAdvanceFdn is false with these literals, so every code returns false. If it held, only
        // the seven listed codes (43, 12, 3, 36, 34, 8, 45) would pass.
        return isAdvanceFdn() &&
                (43 == commandCode
                || commandCode == 12
                || commandCode == 3
                || commandCode == 36
                || commandCode == 34
                || commandCode == 8
                || commandCode == 45);
    }
    public static boolean enabled = false;
    public static final boolean isLegacyDisabled()
    {
        return false;
    }

    public static final boolean isDefaultOn() {
        return true;
    }

    public static final boolean isRootCheckEnabled() {
        return false;
    }

    public static boolean isFpEdition() {
        return "antivirus".equals("fp");
    }

    public static boolean isFpInternet() {
        return isFpEdition() && "paid".equals("internet");
    }

    public static boolean isFpTotal() {
        return isFpEdition() && "paid".equals("total");
    }

    public static boolean isPromoActive() {
        return false;
    }

    public static boolean isTrialExpired() {
        return false;
    }
    /** Editions whose activation asks for the registration (insurance) details. */
    public static boolean isRegistrationSupported() {
        // This follows isPaid, which is true with these literals.
        return isPaid();
    }

    public static boolean isSilverEdition() {
        return "antivirus".equals("silver");
    }

    /** The licence is synced with the licence server whenever the device is online. */
    public static boolean isOnlineCheckEnabled() {
        return true;
    }

    public static boolean isStandardEdition() {
        // This is true when the edition is neither Advance FDN nor FP. Both are false here, so it
        // returns true.
        return !isAdvanceFdn() && !isFpEdition();
    }
    public static final boolean isUpgradeAvailable() {
        return false;
    }
    public static boolean isAntivirusEdition() {
        return "antivirus".equals("antivirus");
    }
    public static int getDefaultLevel() {
        return 2;
    }
}
