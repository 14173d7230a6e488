// Stand-in for the chat service's client library: the message type and the callback
// interfaces the app names. The client itself is io.rong.imkit.RongIM.
package io.rong.imlib;

public class RongIMClient {

	/** A chat message as the service delivers it: who sent it and its text. */
	public static class Message {
		private String senderUserId;
		private String content;

		public Message(String senderUserId, String content) {
			this.senderUserId = senderUserId;
			this.content = content;
		}

		public String getSenderUserId() {
			return senderUserId;
		}

		public String getContent() {
			return content;
		}
	}

	public interface ConnectCallback {
		enum ErrorCode {
			TOKEN_INCORRECT
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface SetConversationNotificationQuietHoursCallback {
		enum ErrorCode {
			UNKNOWN
		}

		void onSuccess();

		void onError(ErrorCode errorCode);
	}

	public interface RemoveConversationNotificationQuietHoursCallback {
		enum ErrorCode {
			UNKNOWN
		}

		void onSuccess();

		void onError(ErrorCode errorCode);
	}
}
