package com.cy.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CustomUtils {

	/** 当前软件的版本名，读不到时为"" */
	public static String getVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
