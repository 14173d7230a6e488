// Stand-in for the push service's SDK: the broadcast actions and extras it sends to the app.
package com.baidu.android.pushservice;

public final class PushConstants {
	/** Answer to startWork (the bind), with EXTRA_ERROR_CODE and, on success, EXTRA_CHANNEL_ID. */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** A pushed message, its text in EXTRA_MESSAGE_STRING. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	/** int, 0 when the bind succeeded. */
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_MESSAGE_STRING = "message_string";

	private PushConstants() {
	}
}
