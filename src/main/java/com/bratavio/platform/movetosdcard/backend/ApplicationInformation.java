/*
 * Copies an ApplicationInfo and adds a byte size kept in a package-private field.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.content.pm.ApplicationInfo;

public class ApplicationInformation extends ApplicationInfo
{
	long sizeBytes;

	ApplicationInformation(ApplicationInfo info, long size)
	{
		super(info);
		sizeBytes = size;
	}

}
