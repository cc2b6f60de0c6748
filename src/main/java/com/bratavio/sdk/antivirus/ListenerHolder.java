/*
 * Holds one QuarantineEntry in callback and one ThreatFile in listener. Both start null and each
 * is replaced by its setter.
 */
package com.bratavio.sdk.antivirus;

public class ListenerHolder {
    private QuarantineEntry callback = null;
    private ThreatFile listener = null;

    public void setCallback(QuarantineEntry quarantineEntry) {
        this.callback = quarantineEntry;
    }

    public void setListener(ThreatFile threatFile) {
        this.listener = threatFile;
    }
}
