// Stand-in for the JPush push SDK: answers the callback with the alias and tags it is given; no push service behind it.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		// Always reports code 0 at once on the calling thread; the real SDK answers later, after
		// its push service replies.
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}
}
