// Stand-in for the Umeng share SDK's service: keeps the last media it is given and openShare shows it
// in a plain dialog titled "分享"; signs nobody in and sends nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private BaseShareContent media;

	UMSocialService() {
	}

	public void setShareMedia(BaseShareContent media) {
		this.media = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder();
		if (media != null) {
			for (String line : new String[] { media.getTitle(), media.getShareContent(), media.getTargetUrl() }) {
				if (line == null)
					continue;
				if (text.length() > 0)
					text.append('\n');
				text.append(line);
			}
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享")
				.setMessage(text.toString())
				.setPositiveButton("确定", null)
				.show();
	}
}
