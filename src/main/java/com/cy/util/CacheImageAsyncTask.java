package com.cy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载图片并显示到ImageView，图片按地址缓存在内存里，
 * 同一地址再次绑定时直接取缓存，不再下载。失败时ImageView保持原样。
 */
public class CacheImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	private ImageView mImageView;

	public CacheImageAsyncTask(ImageView imageView, Context context) {
		mImageView = imageView;
	}

	@Override
	protected void onPreExecute() {
		// 列表行被复用时，只有最后一次绑定的任务能设置图片
		mImageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String key = cacheKey(params[0]);
		Bitmap bitmap = sCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap == null) {
			return null;
		}
		bitmap = shape(bitmap);
		sCache.put(key, bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && mImageView.getTag() == this) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	/** 缓存中使用的键 */
	protected String cacheKey(String url) {
		return url;
	}

	/** 显示前对图片的处理，这里原样返回 */
	protected Bitmap shape(Bitmap bitmap) {
		return bitmap;
	}
}
