/*
 * Overrides the parent task's cache key and shaping hooks, so a loaded bitmap is cropped to a
 * centred circle and cached under its own key.
 */
package com.cy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

/**
 * 同CacheImageAsyncTask，但把图片裁成圆形（头像用）。
 */
public class roundCacheImageAsyncTask extends CacheImageAsyncTask {

	public roundCacheImageAsyncTask(ImageView imageView, Context context) {
		super(imageView, context);
	}

	@Override
	protected String cacheKey(String url) {
		return "round:" + url;
	}

	@Override
	protected Bitmap shape(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was already painted, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 200x100 bitmap the size is 100 and it is drawn at (-50, 0), so its centre square
		// lies under the circle.
		canvas.drawBitmap(bitmap, (size - width) / 2f, (size - height) / 2f, paint);
		return output;
	}
}
