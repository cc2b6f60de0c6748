/*
 * Stand-in for com.bratavio.scanapi.QHVirusInfo (outside scan engine): what the engine tells of a
 * detection. iVirusType: 1 malware, 3 adware, 4 potentially unwanted, 5/6 suspicious;
 * lDetectionFlag bit 0x8 asks for a sample upload.
 */
package com.bratavio.scanapi;

public class QHVirusInfo {
    public int iVirusType;
    public String strVirusName;
    public long lDetectionFlag;

    public QHVirusInfo() {
    }
}
