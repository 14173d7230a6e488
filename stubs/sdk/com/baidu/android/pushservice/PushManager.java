// Stand-in for the push service's SDK: starting and stopping work, tags and quiet hours. No
// networking: the service's state is kept here, and a test plays the service through push().
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PushManager {

	private static boolean sWorking;
	private static String sChannelId;
	private static Set<String> sTags = new LinkedHashSet<String>();
	// startHour, startMinute, endHour, endMinute; all 0 means no quiet hours.
	private static int[] sNoDisturb = new int[4];

	/**
	 * Binds and answers the app with an ACTION_RECEIVE broadcast: error code 0 and a new
	 * channel id, or error code 1 and no channel when apiKey is empty. Already working: the
	 * same channel is announced again.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 1);
		} else {
			if (!sWorking) {
				sWorking = true;
				sChannelId = String.valueOf(100000000 + new Random().nextInt(900000000));
			}
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sChannelId);
		}
		context.sendBroadcast(intent);
	}

	/** Unbinds: the channel and the tags on it are dropped. */
	public static void stopWork(Context context) {
		sWorking = false;
		sChannelId = null;
		sTags.clear();
	}

	/** The app reads no answer to this, so the stand-in sends none. */
	public static void listTags(Context context) {
	}

	/** Tags live on the bound channel: while not working they are ignored. */
	public static void setTags(Context context, List<String> tags) {
		if (sWorking) {
			sTags.addAll(tags);
		}
	}

	public static void delTags(Context context, List<String> tags) {
		if (sWorking) {
			sTags.removeAll(tags);
		}
	}

	/** A setting of the device, kept whether working or not; all 0 turns quiet hours off. */
	public static void setNoDisturbMode(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
		sNoDisturb = new int[] { startHour, startMinute, endHour, endMinute };
	}

	public static boolean isWorking() {
		return sWorking;
	}

	public static String getChannelId() {
		return sChannelId;
	}

	public static List<String> getTags() {
		return new ArrayList<String>(sTags);
	}

	/** startHour, startMinute, endHour, endMinute. */
	public static int[] getNoDisturbMode() {
		return sNoDisturb.clone();
	}

	/**
	 * The service's side: pushes a message to the app as an ACTION_MESSAGE broadcast with the
	 * text in EXTRA_MESSAGE_STRING. Only while working; returns whether it was sent.
	 */
	public static boolean push(Context context, String message) {
		if (!sWorking) {
			return false;
		}
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_MESSAGE_STRING, message);
		context.sendBroadcast(intent);
		return true;
	}
}
