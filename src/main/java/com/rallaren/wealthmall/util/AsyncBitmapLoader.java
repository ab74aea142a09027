/*
 * Loads a bitmap for an ImageView from three sources in turn: a soft-reference memory map keyed by
 * URL, files in /mnt/sdcard/test/ named by the last segment of the URL, and then a background
 * download. A memory or disk hit returns the bitmap at once. Otherwise loadBitmap returns null,
 * and the ImageCallBack receives the bitmap later through a Handler created on the calling thread,
 * so that thread needs a Looper. Each download fills the memory map and writes a JPEG copy to the
 * disk directory.
 */
package com.rallaren.wealthmall.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncBitmapLoader {
	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure; the
	 * synchronized map is shared with the download threads.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = null;

	public AsyncBitmapLoader() {
		this.imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	@SuppressLint({ "SdCardPath", "HandlerLeak" })
	public Bitmap loadBitmap(final ImageView imageView,
			final String imageURL, final ImageCallBack imageCallBack) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageURL))
		{
			AppUtil.doLog("从缓存获取图片");

			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			// A key can remain after its bitmap has been reclaimed; in that case the method skips
			// the disk check and starts a new download.
			Bitmap bitmap = reference.get();

			if (bitmap != null)
				return bitmap;
		}
		else
		{
			// 从本地查找图片是否加载过
			String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);

			File cacheDir = new File("/mnt/sdcard/test/");
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			File[] cacheFiles = cacheDir.listFiles();
			if (cacheFiles != null)
			{
				int i = 0;
				for (; i < cacheFiles.length; i++) {
					if (bitmapName.equals(cacheFiles[i].getName())) {
						break;
					}
				}

				// 如果本地有图片则直接从本地获取
				if (i < cacheFiles.length) {
					// The loop index stays below the array length only when a name matched.
					return BitmapFactory.decodeFile("/mnt/sdcard/test/"
							+ bitmapName);
				}
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
			}
		};

		// 建立新一个新的线程下载图片
		new Thread() {
			@SuppressLint("SdCardPath")
			@Override
			public void run() {
				try {
					AppUtil.doLog("异步加载图片:" + imageURL);
					URL url = new URL(imageURL);
					InputStream bitmapIs = (InputStream) url.getContent();
					if (bitmapIs != null) {
						final Bitmap bitmap = BitmapFactory
								.decodeStream(bitmapIs);

						// 下载的图片先缓存起来，免得重复下载
						imageCache.put(imageURL,
								new SoftReference<Bitmap>(bitmap));
						AppUtil.doLog("加载图片完毕");

						Message msg = handler.obtainMessage(0,
								bitmap);
						handler.sendMessage(msg);

						// 保存图片到本地
						AppUtil.doLog("保存图片到sd卡");
						File dir = new File("/mnt/sdcard/test/");
						if (!dir.exists())
							dir.mkdirs();

						String filePath = "/mnt/sdcard/test/"
								+ imageURL.substring(imageURL.lastIndexOf("/") + 1);
						File outputFile = new File(filePath);
						if (!outputFile.exists()) {
							outputFile.createNewFile();
							AppUtil.doLog("创建新文件:" + filePath);
						}
						FileOutputStream fos = new FileOutputStream(outputFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						AppUtil.doLog("保存文件:" + filePath);
					}
				} catch (Exception e) {
					AppUtil.doLog("加载图片异常：" + e.getMessage());
				}
			}

		}.start();

		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
