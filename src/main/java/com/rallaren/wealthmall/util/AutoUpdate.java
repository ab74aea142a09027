/*
 * Offers an app update and installs it. doUpdate records the download URL and asks the user in a
 * dialog that cannot be cancelled. On confirmation, a BackgroundWorker runs the download task off
 * the UI thread while a spinner is shown. The task saves the file in an upgrade folder under the
 * sdcard path and records it in tempFile. The completion handler then opens that file with a view
 * intent and closes the spinner. All state is static, so the URL, file and spinner are shared by
 * every call.
 */
package com.rallaren.wealthmall.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.rallaren.wealthmall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @description
 * 					----------------------------------------------------------
 * 					程序自动更新类：
 * 					此类的doUpdate()方法首先判断手机网络是否可用，用户确认更新后下载到sdcard路径下的upgrade目录，
 * 					该目录如果存在就直接使用，否则新建此目录。
 * 					下载完成后自动打开安装界面。
 *          		----------------------------------------------------------.
 */
public class AutoUpdate
{
	/**
	 * Set by doUpdate before the worker starts and read by the download task on the worker thread.
	 */
	private static String remoteFileUrl = "";// 远程ApK的url
	private static ProgressDialog progressDialog;// 进度条
	/**
	 * Written by the download task and read by downloadCompleted; null means there is nothing to
	 * install.
	 */
	private static File tempFile;

	@SuppressLint("SdCardPath")
	private static DoWorkHandler download = new DoWorkHandler()// 调用程序自动更新辅助类，下载APK安装包
	{
		@Override
		public void onDoing()
		{
			// Reset first so that a failed run, or a URL that is not http or https, never reopens
			// a file left by an earlier run.
			tempFile = null;
			if (URLUtil.isNetworkUrl(remoteFileUrl))
			{
				InputStream inputStream = null;
				try
				{
					// 获取远程URL的文件流
					URL url = new URL(remoteFileUrl);
					URLConnection con = url.openConnection();
					con.connect();
					inputStream = con.getInputStream();
					String dirName = AppContext.getSdcardPath();
					File f = new File(dirName);
					if (!f.exists())
					{
						f.mkdir();
					}
					// The sdcard path is appended to directly, so it must end with a separator for
					// upgrade/ to become a subfolder.
					dirName = dirName + "upgrade/";
					f = new File(dirName);
					if (!f.exists())
					{
						f.mkdir();
					}
					// The file keeps the URL's last segment, e.g. a URL ending in /app/v2.apk
					// gives <sdcard path>upgrade/v2.apk.
					String downloadFilePath = dirName
							+ remoteFileUrl.substring(remoteFileUrl
									.lastIndexOf("/") + 1);
					tempFile = new File(downloadFilePath);
					FileOutputStream ouputStream = new FileOutputStream(
							tempFile);// 本地保存的安装包文件流
					byte[] buf = new byte[128];
					int i = -1;
					// Copies 128 bytes at a time until read returns -1 at end of stream.
					while ((i = inputStream.read(buf)) > 0)
					{
						ouputStream.write(buf, 0, i);
					}
				} catch (Exception e)
				{
					// 下载失败时不打开安装文件，输入流在finally中关闭
					tempFile = null;
				} finally
				{
					if (inputStream != null)
					{
						try
						{
							inputStream.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that first loads
	 * this class; progressDialog is used on that thread.
	 */
	private static Handler downloadCompleted = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// what is 1 even after a failed download, because onDoing catches its own exceptions;
			// tempFile alone decides whether to install.
			case 1:
				if (tempFile != null)
					openFile(tempFile);
				break;
			// onDoing catches every Exception itself, so this case only reaches the shared dialog
			// cleanup below.
			case 2:
				break;
			default:
				break;
			}
			// Runs for every message, so the spinner closes whether or not a file was opened.
			progressDialog.cancel();
			progressDialog.dismiss();
		}
	};

	public static void doUpdate(Context context, String desc, String dlUrl)// 执行更新操作
	{

		// Without a network, nothing is shown and the call returns silently.
		if (AppUtil.getNetworkIsAvailable(context))
		{
			remoteFileUrl = dlUrl;// 记录在服务器上的下载地址信息
			AlertDialog.Builder confirmToUpdate = new AlertDialog.Builder(
					AppContext.getCurrentActivity());
			confirmToUpdate.setCancelable(false);
			confirmToUpdate.setTitle("数钱");
			confirmToUpdate.setIcon(R.drawable.ic_launcher);
			confirmToUpdate.setMessage("发现新的版本，更新内容：\n" + desc + "\n\n立即更新？");
			confirmToUpdate.setPositiveButton("更新",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// runWorkerAsync gets no title or message, so the worker shows no UI
							// of its own. The spinner is created after the thread starts; the
							// completion message is still handled only after this click callback
							// returns.
							BackgroundWorker worker = new BackgroundWorker(
									download, downloadCompleted);
							worker.runWorkerAsync(AppContext.getContext());
							progressDialog = new ProgressDialog(
									AppContext.getCurrentActivity());
							progressDialog.setMessage("正在进行版本更新..");
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(false);
							progressDialog.show();
						}
					});
			confirmToUpdate.setNegativeButton("稍后更新",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
			confirmToUpdate.show();
		}
	}

	private static void openFile(File file)
	{
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
		AppContext.getContext().startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	private static String getMIMEType(File f)
	{
		String type = "*";
		// The extension is the lowercased text after the last dot. With no dot, lastIndexOf gives
		// -1 and the whole name is used, e.g. "v2.APK" gives "apk".
		String fName = f.getName();
		// 获取后缀名
		String end = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
		{
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4"))
		{
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp"))
		{
			type = "image";
		} else if (end.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		} else
		{
			type = "*";
		}
		if (!end.equals("apk"))
		{
			type += "/*";
		}
		return type;
	}
}
