/*
 * JSON message for one scan record that fills keys and values at indexes 0 to 12, pairing each key
 * with the value at the same index, so both lists must stay in the same order.
 */
package com.bratavio.platform.scan.push.report;

import com.bratavio.java.push.JsonMessage;

import org.json.JSONObject;

class ScanReportEntry extends JsonMessage
{
  

	ScanReportEntry(String userFriendlyName, String webConsoleToken, 
			long startTime,
			long endTime, int scanType, int numberOfFilesScanned,
			int numberOfFoldersScanned, int numberOfApplicationsScanned,
			int fileCountSkip, int fileCountDelete,
			int fileCountQuarantined, int scanInterrupted,
			JSONObject[] threatDetails) {
		super(13);
		
		keys[0] = "start";
	    keys[1] = "end";
	    keys[2] = "startMs";
	    keys[3] = "endMs";
	    keys[4] = "type";
	    keys[5] = "scanned";
	    keys[6] = "repaired";
	    keys[7] = "threats";
	    keys[8] = "skipped";
	    keys[9] = "deleted";
	    keys[10] = "quarantined";
	    keys[11] = "scan_interrupt";
	    keys[12] = "threatDetails";
	      
	    // The first two parameters land under the keys start and end, while the times go under
	    // startMs and endMs.
	    values[0] = userFriendlyName;
	    values[1] = webConsoleToken;
	    values[2] = startTime;
	    values[3] = endTime;
	    values[4] = scanType;
	    values[5] = numberOfFilesScanned;
	    // The folder and app counts are stored under repaired and threats.
	    values[6] = numberOfFoldersScanned;
	    values[7] = numberOfApplicationsScanned;
	    values[8] = fileCountSkip;
	    values[9] = fileCountDelete;
	    values[10] = fileCountQuarantined;
	    values[11] = scanInterrupted;
	    values[12] = threatDetails;
		
	}

}
