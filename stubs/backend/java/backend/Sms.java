// Stands in for the SMS gateway of the app's server, which is not part of this repository: a
// "sent" code is written to the backend's log and kept, so a test can read what the phone got.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class Sms {

	private static final Map<String, String> sent = new ConcurrentHashMap<String, String>();

	static void send(String phone, String code) {
		Logger.getLogger("backend").info("SMS to " + phone + ": " + code);
		sent.put(phone, code);
	}

	/** The last code sent to this phone, or null. */
	public static String lastCode(String phone) {
		return sent.get(phone);
	}
}
