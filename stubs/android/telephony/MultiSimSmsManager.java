// Compile-time stand-in for a vendor dual-SIM API that only some phones carry in their framework
// (not in the Android SDK). The code probes for it with Class.forName and uses the platform
// SmsManager where it is missing, so the build drops this class file after compiling (pom.xml,
// "drop-vendor-stand-ins"): at run time the probe finds the phone's own class or none. Its methods
// are never run here and refuse if they are.
package android.telephony;

public class MultiSimSmsManager {

    public static SmsManager getDefault(int simId) {
        throw new UnsupportedOperationException("MultiSimSmsManager is not present on this device");
    }
}
