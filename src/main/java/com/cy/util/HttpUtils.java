package com.cy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cy.gx.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 与服务器交互：把body以POST发到 R.string.URL + path，返回服务器的原始回复。
 * goHttp是同步的，只能在子线程里调用。
 */
public class HttpUtils {
	/** 网络不通或超时 */
	public static final String NET_ERROR = "{ \"rel\" : 408 }";
	/** 服务器连不上或返回错误状态 */
	public static final String SERVER_ERROR = "{ \"rel\" : 666 }";
	private static final int TIMEOUT = 10000;

	private String mUrl;
	private String mBody;
	private Context mContext;

	public HttpUtils(String path, String body, Context context) {
		mUrl = context.getString(R.string.URL) + path;
		mBody = body;
		mContext = context;
	}

	public String goHttp() {
		SharedPreferences config = mContext.getSharedPreferences("CONFIG_DATA",
				Context.MODE_PRIVATE);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			String cookie = config.getString("cookie", "");
			if (!cookie.equals("")) {
				conn.setRequestProperty("Cookie", cookie);
			}
			byte[] body = mBody.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			saveCookie(conn, config);
			if (code >= 400) {
				return SERVER_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} catch (IOException e) {
			String msg = String.valueOf(e.getMessage());
			if (e instanceof SocketTimeoutException
					|| e instanceof UnknownHostException
					|| e instanceof NoRouteToHostException
					|| msg.contains("unreachable") || msg.contains("timed out")) {
				return NET_ERROR;
			}
			// 连接被拒绝等：服务器不可用
			return SERVER_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 在新的子线程里执行goHttp，回复作为obj、连同what发给handler */
	public void goHttp(final Handler handler, final int what) {
		new Thread() {
			public void run() {
				Message m = Message.obtain();
				m.what = what;
				m.obj = goHttp();
				handler.sendMessage(m);
			}
		}.start();
	}

	/** 保存服务器下发的会话cookie（只取 name=value 部分），多个时以"; "连接 */
	private void saveCookie(HttpURLConnection conn, SharedPreferences config) {
		String cookie = "";
		String value;
		for (int i = 0; (value = conn.getHeaderField(i)) != null; i++) {
			if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
				int end = value.indexOf(';');
				String pair = (end < 0 ? value : value.substring(0, end)).trim();
				cookie = cookie.equals("") ? pair : cookie + "; " + pair;
			}
		}
		if (!cookie.equals("")) {
			config.edit().putString("cookie", cookie).commit();
		}
	}

	/**
	 * 每次请求都新开连接并从CONFIG_DATA读取cookie，内存中不保留共享的连接或cookie，
	 * 所以这里没有需要丢弃的东西：下一次请求总是从已存储的内容重新开始。
	 */
	public static void clearHttpClient() {
	}
}
