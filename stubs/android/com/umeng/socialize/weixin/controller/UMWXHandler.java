// Stand-in for the Umeng share SDK's WeChat platform handler: keeps app id, secret and circle flag; signs nobody in.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	private final String appId;
	private String secret;
	private boolean toCircle;
	private boolean added;

	public UMWXHandler(Context context, String appId) {
		this(context, appId, null);
	}

	public UMWXHandler(Context context, String appId, String secret) {
		this.appId = appId;
		this.secret = secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		added = true;
	}
}
