// Stand-in for the chat service's client SDK: connecting with a token, unread counts, the
// listener for incoming messages, quiet hours, and opening the app's chat screens. No
// networking: a test plays the service through receive().
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;

public class RongIM {

	public static final String ACTION_CONVERSATION_LIST = "io.rong.imkit.action.CONVERSATION_LIST";
	public static final String ACTION_CONVERSATION = "io.rong.imkit.action.CONVERSATION";

	public interface OnReceiveMessageListener {
		/** left: messages of the same delivery still to come. */
		void onReceived(RongIMClient.Message message, int left);
	}

	private static final RongIM sInstance = new RongIM();

	private String mUserId;
	private OnReceiveMessageListener mListener;
	// Unread messages per sender id.
	private Map<String, Integer> mUnread = new HashMap<String, Integer>();
	private String mQuietStart;
	private int mQuietSpan;

	private RongIM() {
	}

	/**
	 * Answers at once, on the calling thread. The user id is the token's part before the first
	 * ':', or the whole token when it has none; an empty token is refused.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			return;
		}
		int i = token.indexOf(':');
		sInstance.mUserId = i > 0 ? token.substring(0, i) : token;
		callback.onSuccess(sInstance.mUserId);
	}

	/** The one client, connected or not; never null. */
	public static RongIM getInstance() {
		return sInstance;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		mListener = listener;
	}

	public int getTotalUnreadCount() {
		int total = 0;
		for (Integer n : mUnread.values()) {
			total += n;
		}
		return total;
	}

	/** Ends the connection; unread counts and the listener stay. The flag is not used. */
	public void disconnect(boolean flag) {
		mUserId = null;
	}

	public void startConversationList(Context context) {
		Intent intent = new Intent(ACTION_CONVERSATION_LIST);
		intent.setPackage(context.getPackageName());
		context.startActivity(intent);
	}

	/** Opening a chat marks that sender's messages read. */
	public void startPrivateChat(Context context, String targetId, String title) {
		mUnread.remove(targetId);
		Intent intent = new Intent(ACTION_CONVERSATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("targetId", targetId);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** startTime "HH:mm:ss", spanMinutes from then on (it may run into the next day). */
	public void setConversationNotificationQuietHours(String startTime, int spanMinutes,
			RongIMClient.SetConversationNotificationQuietHoursCallback callback) {
		mQuietStart = startTime;
		mQuietSpan = spanMinutes;
		callback.onSuccess();
	}

	public void removeConversationNotificationQuietHours(
			RongIMClient.RemoveConversationNotificationQuietHoursCallback callback) {
		mQuietStart = null;
		mQuietSpan = 0;
		callback.onSuccess();
	}

	public String getQuietHoursStart() {
		return mQuietStart;
	}

	public int getQuietHoursSpan() {
		return mQuietSpan;
	}

	public String getCurrentUserId() {
		return mUserId;
	}

	/**
	 * The service's side: delivers one message to the connected client. It counts as unread
	 * and reaches the registered listener with left = 0. Ignored while not connected.
	 */
	public void receive(RongIMClient.Message message) {
		if (mUserId == null) {
			return;
		}
		Integer n = mUnread.get(message.getSenderUserId());
		mUnread.put(message.getSenderUserId(), n == null ? 1 : n + 1);
		if (mListener != null) {
			mListener.onReceived(message, 0);
		}
	}

	/** For tests: back to a fresh install (not connected, nothing unread, no listener or quiet hours). */
	public static void reset() {
		sInstance.mUserId = null;
		sInstance.mListener = null;
		sInstance.mUnread.clear();
		sInstance.mQuietStart = null;
		sInstance.mQuietSpan = 0;
	}
}
