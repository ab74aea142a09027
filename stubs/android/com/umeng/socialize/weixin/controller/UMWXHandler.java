// Stand-in for the Umeng share SDK's WeChat platform handler: every call is a no-op; signs nobody in.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	public UMWXHandler(Context context, String appId) {
	}

	public UMWXHandler(Context context, String appId, String secret) {
	}

	public void setSecret(String secret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
