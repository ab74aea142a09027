// Stand-in for the JPush push SDK: keeps the alias and tags it is given and answers the callback; no push service behind it.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static volatile String alias;
	public static volatile Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		// A null argument leaves that value unchanged.
		if (alias != null)
			JPushInterface.alias = alias;
		if (tags != null)
			JPushInterface.tags = tags;
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}
}
