package com.cy.gx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.android.pushservice.PushConstants;
import com.cy.util.SharedPreferencesUtils;

/**
 * 推送消息接收器.
 * The bind answer stores the channel id in CONFIG_DATA under "channel_id" (sent by
 * login.setTags). A pushed message is a JSON object {"type":"comment"|"act", ...}: "comment" is
 * a reply to the user's comment and counts under "message", "act" is news of a followed club and
 * counts under "message_act" in MESSAGE_DATA; other fields are not read. Counts are stored as
 * strings, as Message shows them with setText, and the screens are told by "change_message_UI".
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
			// 绑定成功,保存channelId
			if (intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1) == 0) {
				SharedPreferences configPreferences = context.getSharedPreferences(
						"CONFIG_DATA", Context.MODE_PRIVATE);
				configPreferences.edit().putString(SharedPreferencesUtils.CHANNEL_ID,
						intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID)).commit();
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			String key;
			try {
				JSONObject json = new JSONObject(
						intent.getStringExtra(PushConstants.EXTRA_MESSAGE_STRING));
				String type = json.optString("type");
				if (type.equals("comment")) {
					key = "message";
				} else if (type.equals("act")) {
					key = "message_act";
				} else {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// 未读消息数加一
			SharedPreferences messagePreferences = context.getSharedPreferences(
					"MESSAGE_DATA", Context.MODE_PRIVATE);
			int count;
			try {
				count = Integer.parseInt(messagePreferences.getString(key, "0"));
			} catch (NumberFormatException e) {
				count = 0;
			}
			messagePreferences.edit().putString(key, "" + (count + 1)).commit();
			// 通知界面更新
			String callUI = "change_message_UI";
			Intent call_intent = new Intent();
			call_intent.setAction(callUI);
			context.sendBroadcast(call_intent);
		}
	}
}
