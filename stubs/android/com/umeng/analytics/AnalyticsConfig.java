// Stand-in for the Umeng analytics channel setting: a no-op; nothing is reported.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
