// Compile-time stand-in for a vendor dual-SIM API that only some phones carry in their framework
// (not in the Android SDK). The code probes for it with Class.forName and uses the platform
// SmsManager where it is missing, so the build drops this class file after compiling (pom.xml,
// "drop-vendor-stand-ins"): at run time the probe finds the phone's own class or none. Its methods
// are never run here and refuse if they are.
package android.telephony;

import android.app.PendingIntent;

import java.util.ArrayList;

public class MSimSmsManager {

    public static MSimSmsManager getDefault() {
        throw new UnsupportedOperationException("MSimSmsManager is not present on this device");
    }

    public ArrayList<String> divideMessage(String text) {
        throw new UnsupportedOperationException();
    }

    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int subscription) {
        throw new UnsupportedOperationException();
    }

    public ArrayList<SmsMessage> getAllMessagesFromIcc(int subscription) {
        throw new UnsupportedOperationException();
    }

    public boolean updateMessageOnIcc(int messageIndex, int newStatus, byte[] pdu, int subscription) {
        throw new UnsupportedOperationException();
    }

    public boolean deleteMessageFromIcc(int messageIndex, int subscription) {
        throw new UnsupportedOperationException();
    }
}
