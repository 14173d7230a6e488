/*
 * Settings screen behind the personal page. One switch in onClick handles every row: it closes the
 * screen, copies the download link, opens a download page for a newer version, opens the notice or
 * about screens, runs a two-dialog quiet-hours picker, or logs out. The quiet-hours flow is
 * chained: the start dialog stores its hour and minute in fields and only then opens the end
 * dialog, whose OK button reads them to set both RongIM conversation quiet hours and Baidu push
 * no-disturb mode. Logout wipes stored user data, stops push and chat, opens login and finishes
 * other screens reached through their static references.
 */
package com.cy.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.children.AboutUs;
import com.cy.children.UserMustKnown;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;
import com.cy.gx.SheTuanActivity;
import com.cy.gx.SheTuanFragment02;
import com.cy.gx.huodongActivity;
import com.cy.logandreg.login;
import com.cy.util.CustomUtils;
import com.cy.util.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Implements OnClickListener itself, so one onClick serves the back arrow and all six setting
 * rows, dispatched by view id.
 */
public class PersonSet extends Activity implements View.OnClickListener {
	private ImageView back;
	private LinearLayout set_time, check_version, share_app, user_known,
			about_us, exit;

	/**
	 * Both preference stores and their wrappers are assigned only when the exit row is clicked;
	 * until then they stay null.
	 */
	private SharedPreferences configPreferences;
	private SharedPreferencesUtils configPreferencesUtils;

	private SharedPreferences userPreferences;
	private SharedPreferencesUtils userPreferencesUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_setting);
		initView();
		initEvent();
	}

	/**
	 * Must run after initView, because it registers listeners on the views that initView looks up;
	 * swapping the two calls in onCreate would dereference null fields.
	 */
	private void initEvent() {
		back.setOnClickListener(this);
		set_time.setOnClickListener(this);
		check_version.setOnClickListener(this);
		share_app.setOnClickListener(this);
		user_known.setOnClickListener(this);
		about_us.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.set_back);
		set_time = (LinearLayout) findViewById(R.id.set_push_time);
		check_version = (LinearLayout) findViewById(R.id.check_version);
		share_app = (LinearLayout) findViewById(R.id.share_app);
		user_known = (LinearLayout) findViewById(R.id.user_known);
		about_us = (LinearLayout) findViewById(R.id.about_us);
		exit = (LinearLayout) findViewById(R.id.exit);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;

		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.share_app:
			ClipboardManager cmb = (ClipboardManager) getApplicationContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The copied text is whatever the static PersonActivity.new_URL holds at click time;
			// nothing here checks that it has been filled.
			cmb.setText(PersonActivity.new_URL);
			Toast.makeText(getApplicationContext(), "下载链接已复制到剪贴板",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.set_push_time:
			setPushTime();
			break;
		case R.id.check_version:
			// 当前软件版本
			String now_version = CustomUtils.getVersion(PersonSet.this);
			// 如果有最新版本且本地版本和最新版本不一致则提示用户
			if (!now_version.equals("")
					&& !now_version.equals(PersonActivity.new_version)
					&& !PersonActivity.new_version.equals("")
					&& !PersonActivity.new_URL.equals("")) {
				// The else branch also runs when any of the three values is empty, so a version
				// lookup that has not filled them reports the app as current.
				Toast.makeText(getApplicationContext(), "检测到新版本,正在为您跳转到下载页面", Toast.LENGTH_SHORT).show();
				// 跳转至下载页面
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(PersonActivity.new_URL);
				intent.setData(content_url);
				startActivity(intent);

			} else {
				Toast.makeText(getApplicationContext(), "当前已是最新版本！！！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_known:
			mIntent = new Intent();
			mIntent.setClass(this, UserMustKnown.class);
			startActivity(mIntent);
			break;
		case R.id.about_us:
			Intent about_us_intent = new Intent();
			about_us_intent.setClass(this, AboutUs.class);
			startActivity(about_us_intent);
			break;
		case R.id.exit:
			// 获取配置数据存储器
			configPreferences = getSharedPreferences("CONFIG_DATA",
					MODE_PRIVATE);
			configPreferencesUtils = new SharedPreferencesUtils(
					configPreferences, "");
			// 获取用户数据存储器
			userPreferences = getSharedPreferences("USER_DATA", MODE_PRIVATE);
			userPreferencesUtils = new SharedPreferencesUtils(userPreferences,
					"");
			// 清除数据
			userPreferencesUtils.clearAll();
			// The next user's person screen loads its data afresh.
			PersonActivity.isUpData = true;
			// Only the cookie entry is cleared from the config store, whereas the user store above
			// is cleared entirely.
			configPreferencesUtils.clearFlag("cookie");
			PushManager.listTags(getApplicationContext());
			// 停止推送
			PushManager.stopWork(getApplicationContext());
			RongIM.getInstance().disconnect(false);
			Intent exit_intent = new Intent();
			exit_intent.setClass(this, login.class);
			startActivity(exit_intent);
			// Login is started before the other screens are finished; each static reference is
			// null-checked because that screen may never have been opened.
			if (huodongActivity.huodong != null) {
				huodongActivity.huodong.finish();
			}
			if (PersonActivity.person_activity != null) {
				PersonActivity.person_activity.finish();
			}
			if (SheTuanActivity.shetuan != null) {
				SheTuanActivity.shetuan.finish();
				SheTuanFragment02.updataFlag = true;
			}
			// This calls the overridden finish, which requests its slide animation pair; the call
			// right after it then requests the fade pair for the logout exit.
			finish();
			overridePendingTransition(R.anim.danchu_in, R.anim.danchu_out);
		default:
			break;
		}
	}

	private TimePicker start_picker, end_picker;

	/**
	 * Written by the start dialog and by the end dialog's OK handler, then read together in that
	 * handler; the cancel case resets all four to 0.
	 */
	private int startHour, startMinute, endHour, endMinute;

	/**
	 * Content is set on the dialog's window after show(), so the picker and button are looked up
	 * in that window rather than in the activity layout.
	 */
	private void setPushTime() {
		final AlertDialog startDialog = new AlertDialog.Builder(this).create();
		startDialog.show();
		Window startWindow = startDialog.getWindow();
		startWindow.setContentView(R.layout.push_start_time);
		start_picker = (TimePicker) startWindow
				.findViewById(R.id.start_time_picker);
		// Display is 12-hour only; getCurrentHour still returns 0 to 23, which the quiet-hour
		// arithmetic depends on.
		start_picker.setIs24HourView(false);
		// Blocking descendant focus keeps the picker's inner fields from taking focus, so values
		// change by scrolling, not typing.
		start_picker
				.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		Button next = (Button) startWindow.findViewById(R.id.next_btn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHour = start_picker.getCurrentHour();
				startMinute = start_picker.getCurrentMinute();
				// The start dialog is cancelled before the end dialog opens, so only one is on
				// screen, and the start fields are already set when OK is pressed.
				startDialog.cancel();
				setPushTime_ok();
			}
		});
	}

	private void setPushTime_ok() {
		final AlertDialog endDialog = new AlertDialog.Builder(this).create();
		endDialog.show();
		Window endWindow = endDialog.getWindow();
		endWindow.setContentView(R.layout.push_end_time);
		Button ok = (Button) endWindow.findViewById(R.id.ok_btn);
		end_picker = (TimePicker) endWindow.findViewById(R.id.end_time_picker);
		end_picker.setIs24HourView(false);
		end_picker
				.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endHour = end_picker.getCurrentHour();
				endMinute = end_picker.getCurrentMinute();
				// 定义免打扰时段为00:00到00:00时,取消免打扰
				if (startHour == 0 && startMinute == 0 && endHour == 0
						&& endMinute == 0 ||
						// 定义免打扰时段为开始与结束相等时,取消免打扰
						(startHour == endHour && startMinute == endMinute)) {
					// Zeroing matters beyond the toast: the Baidu no-disturb call after the
					// branches then receives 0, 0, 0, 0, the same values as a 00:00 to 00:00
					// choice.
					startHour = startMinute = endHour = endMinute = 0;
					Toast.makeText(getApplicationContext(), "已取消 免打扰功能", Toast.LENGTH_SHORT)
							.show();
					RongIM.getInstance()
							.removeConversationNotificationQuietHours(
									new removeRongIMQuietTime(PersonSet.this));
				} else {
					// 如果开始时间晚于结束时间,则时段跨到第二天
					if (startHour > endHour
							|| (startHour == endHour && startMinute > endMinute)) {
						// Overnight example: 22:30 to 06:15 gives (24 + 6 - 22) * 60 + (15 - 30) =
						// 465 minutes, with the start sent as "22:30:00".
						int last = (24 + endHour - startHour) * 60
								+ (endMinute - startMinute);
						// Pads to two digits for the HH:mm:ss start string: 9 becomes "09", 15
						// stays "15".
						String start_hour = startHour < 10 ? "0" + startHour
								: startHour + "";
						String start_minute = startMinute < 10 ? "0"
								+ startMinute : startMinute + "";
						RongIM.getInstance()
								.setConversationNotificationQuietHours(
										start_hour + ":" + start_minute + ":"
												+ "00", last,
										new setRongIMQuietTime(PersonSet.this));
						Toast.makeText(
								getApplicationContext(),
								"免打扰时段为：第一天的" + startHour + ":" + startMinute
										+ " 到 第二天的" + endHour + ":" + endMinute,
								Toast.LENGTH_SHORT).show();
					} else {
						// Same-day example: 09:05 to 17:45 gives (17 - 9) * 60 + (45 - 5) = 520
						// minutes, with the start sent as "09:05:00".
						int last = (endHour - startHour) * 60
								+ (endMinute - startMinute);
						String start_hour = startHour < 10 ? "0" + startHour
								: startHour + "";
						String start_minute = startMinute < 10 ? "0"
								+ startMinute : startMinute + "";
						RongIM.getInstance()
								.setConversationNotificationQuietHours(
										start_hour + ":" + start_minute + ":"
												+ "00", last,
										new setRongIMQuietTime(PersonSet.this));
						Toast.makeText(
								getApplicationContext(),
								"免打扰时段为：" + startHour + ":" + startMinute + " 到 "
										+ endHour + ":" + endMinute,
								Toast.LENGTH_SHORT).show();
					}
				}
				// 百度推送设置免打扰时间
				PushManager.setNoDisturbMode(getApplicationContext(),
						startHour, startMinute, endHour, endMinute);
				endDialog.cancel();
			}
		});

	}

	/**
	 * Every finish of this screen, including the back arrow, requests the left-to-right slide
	 * pair.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Callback for clearing RongIM quiet hours. Success is silent, and only failure shows a toast
	 * through the stored context, which is this activity.
	 */
	private final class removeRongIMQuietTime implements
			RongIMClient.RemoveConversationNotificationQuietHoursCallback {
		private Context mContext;

		public removeRongIMQuietTime(Context context) {
			this.mContext = context;
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(
				RongIMClient.RemoveConversationNotificationQuietHoursCallback.ErrorCode errorCode) {
			Toast.makeText(mContext, "免打扰时段取消失败,请检查网络后重新设置", 1000).show();
		}
	}

	/**
	 * Counterpart for setting quiet hours, used by both the overnight and the same-day branch,
	 * with the same silent success and a toast on error.
	 */
	private final class setRongIMQuietTime implements
			RongIMClient.SetConversationNotificationQuietHoursCallback {
		private Context mContext;

		public setRongIMQuietTime(Context context) {
			this.mContext = context;
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(
				RongIMClient.SetConversationNotificationQuietHoursCallback.ErrorCode errorCode) {
			Toast.makeText(mContext, "私聊免打扰时段设置失败,请检查网络后重新设置", 1000).show();
		}
	}
}
