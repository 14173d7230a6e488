package com.cy.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {

	/** 应用meta-data中该名字的值，没有时为null */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 文本中的标签（以逗号或空白分隔）组成的列表 */
	public static List<String> getTagsList(String text) {
		List<String> tags = new ArrayList<String>();
		for (String tag : text.split("[,\\s]+")) {
			if (!tag.equals("")) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
