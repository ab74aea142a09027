// Stand-in for the Umeng analytics channel setting: keeps the channel it is given; nothing is reported.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static volatile String channel;

	public static void setChannel(String channel) {
		AnalyticsConfig.channel = channel;
	}
}
