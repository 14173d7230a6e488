package com.cy.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cy.gx.R;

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

	/** 标题栏barId显示title，点返回键关闭activity */
	public static void initTitleBar(final Activity activity, int barId, String title) {
		View bar = activity.findViewById(barId);
		((TextView) bar.findViewById(R.id.bar_title)).setText(title);
		bar.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
