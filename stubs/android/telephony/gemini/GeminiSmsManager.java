// Compile-time stand-in for a vendor dual-SIM API that only some phones carry in their framework
// (not in the Android SDK). The code probes for it with Class.forName and uses the platform
// SmsManager where it is missing, so the build drops this class file after compiling (pom.xml,
// "drop-vendor-stand-ins"): at run time the probe finds the phone's own class or none. Its methods
// are never run here and refuse if they are.
package android.telephony.gemini;

import android.app.PendingIntent;
import android.telephony.SmsMessage;

import java.util.ArrayList;

public class GeminiSmsManager {

    public static ArrayList<String> divideMessage(String text) {
        throw new UnsupportedOperationException("GeminiSmsManager is not present on this device");
    }

    public static void sendMultipartTextMessageGemini(String destinationAddress, String scAddress,
            ArrayList<String> parts, int simId, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<SmsMessage> getAllMessagesFromIccGemini(int simId) {
        throw new UnsupportedOperationException();
    }

    public static boolean updateMessageOnIccGemini(int messageIndex, int newStatus, byte[] pdu, int simId) {
        throw new UnsupportedOperationException();
    }

    public static boolean deleteMessageFromIccGemini(int messageIndex, int simId) {
        throw new UnsupportedOperationException();
    }
}
