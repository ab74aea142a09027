// Stand-in for the Umeng share SDK's image: keeps nothing; nothing is downloaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
