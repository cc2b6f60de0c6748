// Compile-time stand-in for the SimCardID enum that some vendor frameworks add to
// com.android.internal.telephony.RILConstants (the AOSP interface has no such member). The code
// only touches it below Android 4.0, through reflection on SmsManager.getDefault(SimCardID), so
// the build drops this class file after compiling (pom.xml, "drop-vendor-stand-ins") and the
// framework's own RILConstants stays in force at run time.
package com.android.internal.telephony;

public interface RILConstants {

    enum SimCardID {
        ID_ZERO,
        ID_ONE
    }
}
