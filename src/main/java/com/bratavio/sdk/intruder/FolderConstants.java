/*
 * Holds the fixed folder name that GalleryDb puts under each storage base path.
 */
package com.bratavio.sdk.intruder;

public class FolderConstants {
	static String folderName = "Brightguard";
}
