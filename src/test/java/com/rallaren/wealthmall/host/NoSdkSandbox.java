/*
 * Shadow whose one method reports every intent as an ordinary activity, so LocalActivityManager
 * carries on and starts the page itself.
 */
package com.rallaren.wealthmall.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager.startActivity asks SdkSandboxActivityAuthority whether an intent is an SDK
 * sandbox activity, which Robolectric's ActivityThread cannot answer under SDK 35. The app's tabs and
 * activity groups start their pages that way; none of them is a sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// context and intent are not looked at; false is the answer for any intent.
		return false;
	}
}
