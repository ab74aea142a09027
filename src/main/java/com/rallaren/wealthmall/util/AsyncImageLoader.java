/*
 * Loads Drawables by URL through an in-memory map. loadDrawable returns a cached Drawable at once,
 * or returns null after starting a thread whose result is cached and passed to the ImageCallback
 * through a Handler created on the calling thread. getCache reads the same map without loading
 * anything.
 */
package com.rallaren.wealthmall.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());

	public Drawable getCache(String imageUrl) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback, final int nopicResourceId) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, nopicResourceId);
				// The result is cached whatever it is, including the placeholder after a failed
				// fetch, so later calls for that URL return the placeholder without trying again.
				imageCache.put(imageUrl, drawable);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	public static Drawable loadImageFromUrl(String url, int nopicResourceId) {
		URL m;
		InputStream is;
		try {
			m = new URL(url);
			is = (InputStream) m.getContent();
		} catch (Exception e) {
			// A malformed URL or a failed connection yields the nopicResourceId drawable instead
			// of null.
			return AppContext.getContext().getResources()
					.getDrawable(nopicResourceId);
		}
		return Drawable.createFromStream(is, "src");
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
